/*
 * Builds a two-level filter catalogue from resources: one category per FILTER_SPECS entry, named
 * from the single_filter_name array, whose children come from that spec's string array. Each child
 * gets a fresh Effect whose type follows the spec, stored under the child's key. The fragment
 * reads the categories for the list and resolves child keys to Effects through getFilter.
 */
package com.fenrario.pic.image.edit.page.filter.single;

import android.content.Context;

import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.page.filter.effect.Effect;
import com.fenrario.pic.image.edit.page.filter.effect.Effect.IntensityFilterConfig;
import com.fenrario.pic.image.edit.page.filter.effect.Effect.PlainFilterConfig;
import com.fenrario.pic.image.edit.page.filter.effect.Effect.SimpleFilterConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SingleFilterRepository {

    private static final Random RANDOM = new Random(0);

    private final List<Effect> allFilters;
    private Map<String, Effect> filtersByKey = new HashMap<>();
    private List<FilterItem> categories;
    private Context context;

    /**
     * Describes one category: its icon drawable, a string array with one effect name per child,
     * and the Effect type its children use.
     */
    public static class FilterSpec {
        public int iconRes;
        public int nameArrayRes;
        Class filterClass;

        public FilterSpec(Class clazz, int iconRes, int nameArrayRes) {
            this.filterClass = clazz;
            this.iconRes = iconRes;
            this.nameArrayRes = nameArrayRes;
        }
    }

    /**
     * Eighteen entries in display order; an entry's index is both its category's key and the index
     * loadFilters uses for that category's icon.
     */
    public static FilterSpec[] FILTER_SPECS = new FilterSpec[]{
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single13_japan, R.array.japanese),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single9_movie, R.array.movie),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single3_fresh, R.array.fresh),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single6_film, R.array.film),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single4_lomo, R.array.lomo),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single15_ancient, R.array.ancient),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single17_black_white, R.array.black_white),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single0_wizard, R.array.wizard),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single1_cold_color, R.array.cool_color),

            new FilterSpec(SimpleFilterConfig.class, R.drawable.single2_gradient, R.array.gradient),

            new FilterSpec(IntensityFilterConfig.class, R.drawable.single5_corner, R.array.corner),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single7_warm_color, R.array.warm_color),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single8_sweet, R.array.sweet),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single10_life, R.array.life),
            new FilterSpec(PlainFilterConfig.class, R.drawable.single11_light_leak, R.array.light_leek),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single12_dream, R.array.dream),
            new FilterSpec(IntensityFilterConfig.class, R.drawable.single14_vagrant, R.array.vagrant),
            new FilterSpec(PlainFilterConfig.class, R.drawable.single16_halo, R.array.halo),
    };

    public SingleFilterRepository(Context context) {
        this.context = context;
        // buildCategories fills filtersByKey as it goes, so allFilters can only be copied after it
        // returns.
        this.categories = buildCategories(context.getResources().getStringArray(R.array.single_filter_name));
        Collection<Effect> values = filtersByKey.values();
        allFilters = new ArrayList<>(values.size());
        allFilters.addAll(values);
    }

    /**
     * Returns the list built in the constructor, not a copy, so identity checks against it stay
     * valid.
     */
    public List<FilterItem> getCategories() {
        return categories;
    }

    public Effect getFilter(String key) {
        // Only child keys are ever stored, so a category key or unknown key gives null.
        return filtersByKey.get(key);
    }

    private List<FilterItem> buildCategories(String[] names) {
        List<FilterItem> categories = new ArrayList<>();
        // names must have at least FILTER_SPECS.length entries, or the lookup below throws.
        for (int i = 0; i < FILTER_SPECS.length; i++) {
            FilterItem categoryItem = new FilterItem();
            categoryItem.key = String.valueOf(i);
            categoryItem.name = names[i];
            categoryItem.children = buildChildren(categoryItem, context.getResources().getStringArray(FILTER_SPECS[i].nameArrayRes), FILTER_SPECS[i].filterClass);
            categories.add(categoryItem);
        }
        return categories;
    }

    private List<FilterItem> buildChildren(FilterItem category, String[] names, Class filterClass) {
        final List<FilterItem> items = new ArrayList<>();
        // An empty category name makes substring throw. Child keys stay unique only while category
        // names do, because a repeated name overwrites earlier map entries.
        final String prefix = category.name.substring(0, 1);
        for (int i = 0; i < names.length; i++) {
            FilterItem filterItem = new FilterItem();
            // For category "Lomo", child 2 gets key "Lomo_2" and display name "L2".
            filterItem.key = category.name + "_" + i;
            filterItem.name = prefix + i;
            if (filterClass == IntensityFilterConfig.class) {
                filterItem.adjustable = true;
            }
            Effect filter = createFilter(names[i], filterClass);
            filtersByKey.put(filterItem.key, filter);
            items.add(filterItem);
        }
        return items;
    }

    private Effect createFilter(String name, Class filterClass) {
        Effect effect;
        if (filterClass == SimpleFilterConfig.class) {
            effect = new SimpleFilterConfig();
        } else if (filterClass == PlainFilterConfig.class) {
            effect = new PlainFilterConfig();
        } else {
            effect = new IntensityFilterConfig();
        }
        effect.name = name;
        return effect;
    }
}
