/*
 * Pairs an Integer key with a String value, with getters that read the Pair's first and second
 * fields.
 */
package jp.normelia.utils;

import android.util.Pair;

public class KeyValueData extends Pair<Integer, String>
{
    public KeyValueData(Integer key, String value) {
        super(key, value);
    }

    public Integer getKey() {
        return first;
    }

    public String getValue() {
        return second;
    }
}
