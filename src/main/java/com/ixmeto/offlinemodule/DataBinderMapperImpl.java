/*
 * Data binding mapper for this module that maps no layouts of its own. Both lookup tables start
 * empty, so every getDataBinder call ends by returning null and every tag resolves to layout id 0.
 * Binding for other layouts is left to the base adapters mapper that collectDependencies hands
 * back, and the only binding id name it knows is id 0.
 */
package com.ixmeto.offlinemodule;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so with no entries this test is false
        // and null is returned without reading the tag.
        if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        } else {
            return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, so it cannot throw an index
        // error.
        if (views != null && views.length != 0) {
            if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> list = new ArrayList(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only id 0 has a name; SparseArray.get gives null for any other id.
        return BrIdLookup.namesById.get(id);
    }

    public static class BrIdLookup {
        public static final SparseArray<String> namesById = new SparseArray<>(1);

        static  {
            namesById.put(0, "_all");
        }
    }

    public static class LayoutIdLookup {
        public static final HashMap<String, Integer> layoutIdsByName;

        static  {
            layoutIdsByName = new HashMap(0);
        }
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        } else {
            Integer layoutId = LayoutIdLookup.layoutIdsByName.get(tag);
            // A null tag and an unknown tag both give 0, so callers get one value for "no layout".
            return layoutId != null ? layoutId : 0;
        }
    }
}
