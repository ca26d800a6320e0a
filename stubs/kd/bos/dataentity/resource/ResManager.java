// Stand-in for the host platform's ResManager: returns the given text with its arguments filled in.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        if (text.contains("%s") || text.contains("%d")) {
            return String.format(text, args);
        }
        return new MessageFormat(text.replace("'", "''")).format(args);
    }

    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(text);
    }
}
