/*
 * Renders round avatar images with one bold white letter, either a name's initial or each letter A
 * to Z. getAvatarDrawable takes the initial via getInitial and hands it to createLetterDrawable,
 * which draws a filled circle on a square bitmap and centres the letter on it. The $default
 * methods supply a size when their mask bit is set.
 */
package org.bralaren.android.phr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import org.bralaren.android.phr.R;
import org.bralaren.android.phr.provider.auth.AuthException;

public final class LetterAvatars {

    public static final Factory Companion = new Factory();

    public static final class Factory {

        /**
         * A 400-pixel avatar gives 400 / 3.5, about 114.3, before scaling.
         */
        private final float textSize(int size) {
            return (float) (size / 3.5);
        }

        private final Typeface loadBoldTypeface(Context context) {
            Typeface font = ResourcesCompat.getFont(context, R.font.roboto_bold);
            if (font == null) {
                // A font that cannot be loaded surfaces as an unchecked
                // AuthException.ClientRegistrationException.
                throw sneakyThrow(new AuthException.ClientRegistrationException("Invalid font " + R.font.roboto_bold));
            }
            return font;
        }

        private final Paint createPaint() {
            return new Paint();
        }

        private final TextPaint createTextPaint(Context context, float textSize, int textColor) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(loadBoldTypeface(context));
            textPaint.setAntiAlias(true);
            // Scaling by scaledDensity makes the letter follow the user's font scale; at 2.0 the
            // 114.3 becomes about 228.6 pixels.
            textPaint.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
            textPaint.setColor(textColor);
            return textPaint;
        }

        /**
         * Drops a leading "the " in any letter case, so "The Clinic" gives 'C'; an empty name, or
         * exactly "the ", throws because there is no first character.
         */
        public final char getInitial(String providerName) {
            String name;
            if (StringsKt.startsWith(providerName, "the ", true)) {
                name = providerName.substring(4);
            } else {
                name = providerName;
            }
            return Character.toUpperCase(StringsKt.first(name));
        }

        public final Drawable createLetterDrawable(Context context, int size, char letter) {
            TextPaint textPaint = createTextPaint(context, textSize(size), context.getColor(R.color.white));
            Paint bitmapPaint = createPaint();
            bitmapPaint.setAntiAlias(true);

            Rect containerBounds = new Rect(0, 0, size, size);
            bitmapPaint.setColor(Color.TRANSPARENT);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(containerBounds, bitmapPaint);

            bitmapPaint.setColor(context.getColor(R.color.ch_blue_royal));

            RectF textBounds = new RectF(containerBounds);
            String letterString = new String(new char[] { letter });
            // right and bottom hold the letter's width and line height, then left and top become
            // the offsets that centre that box; a 100-pixel avatar and a 40-pixel letter give left
            // (100 - 40) / 2 = 30.
            textBounds.right = textPaint.measureText(letterString, 0, 1);
            textBounds.bottom = textPaint.descent() - textPaint.ascent();
            textBounds.left += (containerBounds.width() - textBounds.right ) / 2.0f;
            textBounds.top += (containerBounds.height() - textBounds.bottom) / 2.0f;

            canvas.drawCircle(size / 2f, size / 2f, size / 2f, bitmapPaint);
            // ascent is negative, so subtracting it moves the baseline down into the centred box.
            canvas.drawText(letterString, textBounds.left, (textBounds.top - textPaint.ascent()), textPaint);

            return new BitmapDrawable(context.getResources(), bitmap);
        }

        public static Drawable getAvatarDrawable$default(Factory factory, Context context, int i, String str, int i2, Object obj) {
            // Mask bit 2 means size was omitted, giving 400 pixels.
            if ((i2 & 2) != 0) {
                i = 400;
            }
            return factory.getAvatarDrawable(context, i, str);
        }

        public final Drawable getAvatarDrawable(Context context, int size, String name) {
            return createLetterDrawable(context, size, getInitial(name));
        }

        public static Map getAvatarMap$default(Factory factory, Context context, int i, int i2, Object obj) {
            // Mask bit 2 means size was omitted, giving 100 pixels.
            if ((i2 & 2) != 0) {
                i = 100;
            }
            return factory.getAvatarMap(context, i);
        }

        public final Map<Character,Drawable> getAvatarMap(Context context, int size) {
            char[] charArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            Collection<Pair<Character, Drawable>> pairs = new ArrayList<>(charArray.length);
            for (char letter : charArray) {
                pairs.add(new Pair<>(letter, LetterAvatars.Companion.createLetterDrawable(context, size, letter)));
            }
            return MapsKt.toMap(pairs);
        }

        // Rethrows without a throws clause, since the thrown exception may be a checked one.
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            // The cast is erased at run time, so the throwable is thrown unchanged and nothing is
            // ever returned.
            throw (E) thrown;
        }
    }
}
