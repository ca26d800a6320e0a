// Stand-in for the host platform's OrmLocaleValue: a stored multi-language text, one text here.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
