/*
 * Effect settings: name selects the asset to load, and the subclass picks the GPU filter kind.
 */
package com.fenrario.pic.image.edit.page.filter.effect;

public class Effect {
    public String name;

    public static class IntensityFilterConfig extends Effect {
        public float intensity = 1f;
    }
    public static class SimpleFilterConfig extends Effect {
    }
    public static class PlainFilterConfig extends Effect {
    }
}
