/*
 * Data binding mapper that knows one layout, frp_settings_layout, and builds a
 * SettingsLayoutBindingImpl for its root view. Layout ids it does not know yield null, and the
 * dependency mapper from collectDependencies is there to cover those. A known layout must carry
 * the expected root tag, or inflation fails with an exception. convertBrIdToString turns binding
 * variable ids back into their names.
 */
package com.tools.frp;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tools.frp.binding.SettingsLayoutBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class FrpDataBinderMapper extends DataBinderMapper {
  final static class LAYOUT {
    final static int FRP_SETTINGS_LAYOUT = 1;
  }

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local ids start at 1 and the lookups
   * test for a value above 0.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.frp_settings_layout, LAYOUT.FRP_SETTINGS_LAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      // The data binding layout processor writes this tag; a view without it was not inflated from
      // a binding layout.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case LAYOUT.FRP_SETTINGS_LAYOUT: {
          // A mismatched tag throws rather than returning null, so a wrong layout is reported
          // instead of being passed to other mappers.
          if ("layout/frp_settings_layout_0".equals(tag)) {
            return new SettingsLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for frp_settings_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tag that a layout inflated for data binding carries.
    return "layout/frp_settings_layout_0".equals(tag) ? R.layout.frp_settings_layout : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The binding ids: settingsFragment 1, switchState 2.
    switch (localId) {
      // Id 0 is the name used for a change to all properties.
      case 0:
        return "_all";
      case 1:
        return "settingsFragment";
      case 2:
        return "switchState";
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper handles bindings from the data binding library itself.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
