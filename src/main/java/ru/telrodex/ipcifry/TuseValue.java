/*
 * Pairs a value with an enabled flag so a setting can be kept while switched off; Ttouch applies
 * its scale bounds only when is_enabled is true.
 */
package ru.telrodex.ipcifry;

public class TuseValue<T> {
    private boolean _enabled;

    public boolean is_enabled() {
        return _enabled;
    }

    public void set_enabled(boolean _enabled) {
        this._enabled = _enabled;
    }

    public T get_value() {
        return _value;
    }

    public void set_value(T _value) {
        this._value = _value;
    }

    private T _value;

    public TuseValue(boolean enabled, T value) {
        _enabled = enabled;
        _value = value;
    }

    public void set(boolean enabled, T value) {
        _enabled = enabled;
        _value = value;
    }

}
