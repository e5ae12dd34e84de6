/*
 * Turns a story script stored in the app's assets into an ordered list of commands, one for each
 * recognised line. parse reads the file line by line and hands each line to parseToCommand, which
 * returns null for anything it does not recognise, so blank lines and other text are skipped
 * without error.
 */
package jp.co.garnorex.banbanapp.story;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser {
    private Pattern mCommandPattern;
    /**
     * An anchored keyword, a colon, then the rest of the line as content, which may be empty or
     * hold more colons: "name:Ban:ban" gives keyword "name" and content "Ban:ban". Matching is
     * case-sensitive.
     */
    private static String COMMAND_REG = "^(message|name|chara_img|back_img|bgm):(.*)";
    public Parser() {
        mCommandPattern = Pattern.compile(COMMAND_REG);
    }
    public ArrayList<Command> parse(Context ctx, String filename) throws IOException {
        ArrayList<Command> commands = new ArrayList<Command>();
        // A missing asset throws IOException to the caller before any line is read.
        InputStream is = ctx.getAssets().open(filename);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String str;
        while ((str = br.readLine()) != null) {
            Command c = parseToCommand(str);
            if (c != null) {
                commands.add(c);
            }
        }
        if (is != null) is.close();
        if (br != null) br.close();
        return commands;
    }
    private Command parseToCommand(String text) {
        Command command = null;
        Matcher m = mCommandPattern.matcher(text);
        if (m.find()) {
            String typeStr = m.group(1);
            Command.TYPE type = null;
            // Each case mirrors one regex alternative; a keyword added to the pattern but not here
            // yields no command.
            switch (typeStr) {
                case "message":
                    type = Command.TYPE.MESSAGE;
                    break;
                case "name":
                    type = Command.TYPE.NAME;
                    break;
                case "chara_img":
                    type = Command.TYPE.CHARA_IMG;
                    break;
                case "back_img":
                    type = Command.TYPE.BACK_IMG;
                    break;
                case "bgm":
                    type = Command.TYPE.BGM;
                    break;
            }
            if (type != null) {
                command = new Command(type, m.group(2));
            }
        }
        return command;
    }
}
