package ir.tapsell.plus;

/**
 * Abstract matcher: matches tests an input, and select produces the results for it.
 */
public abstract class Selector {
    public abstract boolean matches(SelectorInput input);

    public abstract SelectorResult[] select(SelectorInput input);
}
