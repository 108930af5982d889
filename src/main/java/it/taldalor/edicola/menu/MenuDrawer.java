package it.taldalor.edicola.menu;

import android.app.Activity;
import android.os.Bundle;

import it.telnomex.rest.model.menu.MenuItem;

// SKELETON: filled by its own issue.
public class MenuDrawer {
    public interface OnItemClick {
        void onClick(MenuItem item, int position);
    }

    public MenuDrawer(Activity activity) {
    }

    public void setOnItemClickListener(OnItemClick onItemClick) {
    }

    public void setSelectedItem(int position) {
    }

    public void chiudiMenu() {
    }

    public void offline() {
    }

    public void setUsername(Activity activity) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
