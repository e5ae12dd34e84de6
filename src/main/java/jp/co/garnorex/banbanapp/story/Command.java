/*
 * Holds one parsed story-script line as a fixed pair: the command kind chosen by its keyword and
 * the raw text after the colon.
 */
package jp.co.garnorex.banbanapp.story;

public class Command {
    public enum TYPE {
        MESSAGE, NAME, CHARA_IMG, BACK_IMG, BGM,
    }
    private TYPE mType;
    private String mContent;
    public Command(TYPE type, String content) {
        mType = type;
        mContent = content;
    }
    public TYPE getType() {
        return mType;
    }
    public String getContent() {
        return mContent;
    }
}
