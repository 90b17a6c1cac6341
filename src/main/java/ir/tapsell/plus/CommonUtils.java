/*
 * Stateless static helpers, mostly for building strings with StringBuilder in fixed append orders,
 * plus a debug log, two profile-screen toasts, a float remap, Kotlin null checks and a sum
 * callback. No method keeps state or calls another, so calls can happen in any order. Methods that
 * take a caller's StringBuilder change it in place and return its full contents.
 */
package ir.tapsell.plus;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bradetro.chat.EditProfileActivity;
import com.bradetro.chat.ProfileActivity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class CommonUtils {

    /**
     * The tag is s2 and the message is s followed by i in decimal, so i=5 with s="count=" logs
     * "count=5".
     */
    public static void logDebug(int i, String s, String s2) {
        Log.d(s2, new StringBuilder(s).append(i).toString());
    }

    public static void showEditProfileToast(EditProfileActivity activity, int messageId, EditProfileActivity context, int duration) {
        // activity only resolves the string resource messageId. context is the toast's context.
        Toast.makeText(context, activity.getString(messageId), duration).show();
    }

    /**
     * As in the edit-profile variant, activity resolves the resource and context hosts the toast.
     */
    public static void showProfileToast(ProfileActivity activity, int messageId, ProfileActivity context, int duration) {
        Toast.makeText(context, activity.getString(messageId), duration).show();
    }

    public static String concatThreeStrings(String s, String s2, String s3) {
        return new StringBuilder(s).append(s2).append(s3).toString();
    }

    public static float scaleAndOffset(float f, float f2, float f3, float f4) {
        // Subtracts the offset f2, scales by f3, then adds f4: f=5, f2=1, f3=2, f4=3 gives (4*2)+3
        // = 11.
        return ((f - f2) * f3) + f4;
    }

    /**
     * Both checks run before the lookup and throw if bundle or str is null, using s or s2 as the
     * message; str itself is not the key, str2 is, and a missing key yields null.
     */
    public static Object getBundleValue(Bundle bundle, String s, String str, String s2, String str2) {
        Intrinsics.checkNotNull(bundle, s);
        Intrinsics.checkNotNull(str, s2);
        return bundle.get(str2);
    }

    public static Object getFromEnd(ArrayList arrayList, int i) {
        // i counts back from the end, so i=1 is the last element; i=0 or i greater than the size
        // is out of range and makes ArrayList throw IndexOutOfBoundsException.
        return arrayList.get(arrayList.size() - i);
    }

    public static String buildIntString(int number, String prefix) {
        // The prefix comes first, so (7, "id") gives "id7".
        return new StringBuilder(prefix).append(number).toString();
    }

    // i is the builder's initial capacity
    public static String buildIntTwoStrings(int i, String s, String s2) {
        // Capacity does not change the text, but a negative i makes the StringBuilder constructor
        // throw NegativeArraySizeException.
        return new StringBuilder(i).append(s).append(s2).toString();
    }

    // i is the builder's initial capacity
    public static String buildIntFourStrings(int i, String s, String s2, String s3, String s4) {
        return new StringBuilder(i).append(s).append(s2).append(s3).append(s4).toString();
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // Each part is the object's toString, so a missing adapter or layout manager prints as
        // "null"; the caller's sb keeps this appended text.
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb.toString();
    }

    public static String buildStringIntString(String s, int i, String s2) {
        // ("a", 3, "b") gives "a3b".
        return new StringBuilder(s).append(i).append(s2).toString();
    }

    public static String buildStringLong(String s, long j) {
        return new StringBuilder(s).append(j).toString();
    }

    public static String buildStringFragment(String s, Fragment fragment, String s2) {
        return new StringBuilder(s).append(fragment).append(s2).toString();
    }

    public static String concatTwoStrings(String s, String s2) {
        return s + s2;
    }

    public static String concatThreeStringsPlain(String s, String s2, String s3) {
        return s + s2 + s3;
    }

    public static String appendCharAndCheck(StringBuilder sb, char c, String s) {
        sb.append(c);
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, s);
        return result;
    }

    /**
     * The int goes in before the string despite the parameter order: sb "x", s="px", i=4 gives
     * "x4px".
     */
    public static String appendIntAndString(StringBuilder sb, String s, int i) {
        sb.append(i);
        sb.append(s);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String s, String s2) {
        sb.append(s);
        sb.append(s2);
        return sb.toString();
    }

    /**
     * Append order is s, i, s2, not parameter order: (4, "a", "b") gives "a4b".
     */
    public static StringBuilder newBuilderIntStrings(int i, String s, String s2) {
        return new StringBuilder(s).append(i).append(s2);
    }

    /**
     * Only charSequence1 ends up in the builder; the checked charSequence and callback matter only
     * through the throw when either is null.
     */
    public static StringBuilder appendCheckedSequenceWithCallback(CharSequence charSequence, String s, Function1 callback, String s2, CharSequence charSequence1) {
        Intrinsics.checkNotNull(charSequence, s);
        Intrinsics.checkNotNull(callback, s2);
        return new StringBuilder().append(charSequence1);
    }

    /**
     * Same shape as the callback variant: parameter and charSequence are only null-checked, and
     * charSequence1 alone is appended.
     */
    public static StringBuilder appendCheckedSequenceWithObject(CharSequence charSequence, String s, CheckedParameter parameter, String s2, CharSequence charSequence1) {
        Intrinsics.checkNotNull(charSequence, s);
        Intrinsics.checkNotNull(parameter, s2);
        return new StringBuilder().append(charSequence1);
    }

    public static StringBuilder appendCheckedSequences(CharSequence charSequence, String s, CharSequence charSequence1, String s2, CharSequence charSequence2) {
        Intrinsics.checkNotNull(charSequence, s);
        Intrinsics.checkNotNull(charSequence1, s2);
        return new StringBuilder().append(charSequence2);
    }

    public static StringBuilder newBuilderWith(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder newBuilderIntsAndStrings(String s, int i, String s2, int i10, String s3) {
        // ("w", 3, "x", 4, "y") gives "w3x4y".
        return new StringBuilder(s).append(i).append(s2).append(i10).append(s3);
    }

    public static StringBuilder newBuilderLongAndString(String s, long j, String s2) {
        return new StringBuilder(s).append(j).append(s2);
    }

    public static StringBuilder newBuilderTwoStrings(String s, String s2) {
        return new StringBuilder().append(s).append(s2);
    }

    public static StringBuilder newBuilderThreeStrings(String s, String s2, String s3) {
        return new StringBuilder(s).append(s2).append(s3);
    }

    public static StringBuilder newBuilderFourStrings(String s, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s).append(s2).append(s3).append(s4).append(s5);
    }

    public static void invokeWithSum(int i, int i10, Function1 callback) {
        // The sum is plain int addition and wraps on overflow, so Integer.MAX_VALUE plus 1 passes
        // Integer.MIN_VALUE, boxed as an Integer.
        callback.invoke(i + i10);
    }
}
