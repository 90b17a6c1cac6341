package ir.tapsell.plus;

/** The parameter type that CommonUtils.appendCheckedSequenceWithObject only checks for null. */
public interface CheckedParameter {
}
