/*
 * Wraps the list_item layout, whose root is itself a single TextView, so the binding exposes only
 * that root and looks up no children by id.
 */
package telroTec.freeMp3Downloads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import telroTec.freeMp3Downloads.R;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, the only check is the root itself. A null view throws
    // NullPointerException with the message rootView, and a root that is not a TextView fails on
    // the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ListItemBinding((TextView) rootView);
  }
}
