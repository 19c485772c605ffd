/*
 * Decides whether a proposed passcode is acceptable. Input must be exactly six digits, and it is
 * then rejected if it is on a short list of common sequences or contains a long run of one digit.
 */
package org.bralaren.android.phr.screenlock.usecase;

import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.collections.SetsKt;

public final class PasscodeValidator {
  private static final Set<String> commonPasscodes = SetsKt.setOf(new String[]{"123456", "123123", "321654", "123321", "147258", "112233"});
  private static final Regex sixDigitPattern = new Regex("[0-9]{6}");
  // Matches the same digit repeated four or more times
  private static final Set<Regex> repeatingDigitPatterns = SetsKt.setOf(new Regex("([0-9])\\1\\1\\1+"));

  public final boolean isValidPasscode(String passcode) {
    try {
      Intrinsics.checkParameterIsNotNull(passcode, "passcode");
      // matchEntire needs the whole string to match, so "12345" or "1234567" throws here instead
      // of returning false; callers must check the format first or catch the exception.
      if (sixDigitPattern.matchEntire(passcode) == null) {
        throw new Exception("Improperly formatted passcode");
      }
      if (commonPasscodes.contains(passcode)) {
        return false;
      }
      Iterator<Regex> iterator = repeatingDigitPatterns.iterator();
      while (iterator.hasNext()) {
        // find searches the whole string from index 0, so "901111" is rejected for its run of 1s
        // while "121212" passes.
        if (iterator.next().find(passcode, 0) != null) {
          return false;
        }
      }
      return true;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
