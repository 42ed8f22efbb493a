package com.calvozo.wallpaperarthd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: lays out the content and sets up the action bar, with an up arrow to
 * the parent screen when there is one.
 */
public abstract class AndromoActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (!isToolbarEnabled()) actionBar.hide();
      actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      Class<?> parentClass = ParentHelper.findParentClass(this);
      if (parentClass != null) {
        startActivity(new Intent(this, parentClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  protected void setToolbarTitle(int titleId) {
    setTitle(titleId);
  }

  protected abstract void setContentView();

  protected abstract boolean getHandleCustomWindowColor();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isParentReachable();

  protected abstract boolean isDetailActivity();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract String getActivityTitleForAnalytics();

  public abstract String[] getParentClassNamesArray();

  /**
   * Finds the parent screen: the first class named by getParentClassNamesArray() that can be loaded
   * and is not the activity's own.
   */
  public static class ParentHelper {
    public boolean isReachable(AndromoActivity activity, String style) {
      return findParentClass(activity) != null;
    }

    static Class<?> findParentClass(AndromoActivity activity) {
      for (String className : activity.getParentClassNamesArray()) {
        try {
          Class<?> parentClass = Class.forName(className);
          if (parentClass != activity.getClass()) return parentClass;
        } catch (ClassNotFoundException e) {
          // Not in this build: try the next name.
        }
      }
      return null;
    }
  }
}
