// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A text on screen. Its size is worked out from the font size: a wide (CJK, full-width) letter
 * is as wide as the font size, any other half as wide; a line is as high as the font size.
 * Lines break at '\n' and, with AutoWrap.LETTERS, before a letter that would pass the wrap
 * width. */
public class Text extends RectangularShape {
    private final Font mFont;
    private final int mMaxCharacters;
    private final TextOptions mTextOptions;
    private CharSequence mText;
    private float mTextWidth;
    private float mTextHeight;

    public Text(float pX, float pY, Font pFont, CharSequence pText, int pMaxCharacters,
            TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0f, 0f);
        mFont = pFont;
        mMaxCharacters = pMaxCharacters;
        mTextOptions = pTextOptions;
        setText(pText);
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence pText) {
        // A text longer than pMaxCharacters is taken as it is here, unlike AndEngine, which throws
        // OutOfCharactersException.
        mText = pText;
        float size = mFont.getSize();
        boolean wrap = mTextOptions.mAutoWrap == AutoWrap.LETTERS && mTextOptions.mAutoWrapWidth > 0;
        float lineWidth = 0f;
        float width = 0f;
        int lines = 1;
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            if (c == '\n') {
                lines++;
                lineWidth = 0f;
                continue;
            }
            boolean halfWidth = c < 0x2000 || (c >= 0xFF61 && c <= 0xFFDC);
            float letterWidth = halfWidth ? size / 2f : size;
            if (wrap && lineWidth > 0f && lineWidth + letterWidth > mTextOptions.mAutoWrapWidth) {
                lines++;
                lineWidth = 0f;
            }
            lineWidth += letterWidth;
            width = Math.max(width, lineWidth);
        }
        mTextWidth = width;
        mTextHeight = lines * size;
    }

    @Override
    public float getWidth() {
        return mTextWidth;
    }

    @Override
    public float getHeight() {
        return mTextHeight;
    }
}
