// Stand-in for the host platform's Lang: the user's language.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW
}
