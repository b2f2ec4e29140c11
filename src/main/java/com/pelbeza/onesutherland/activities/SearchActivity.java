/*
 * Shows a three-column grid of GridModel items from the launching intent's "BUNDLE" extra, where
 * they are stored under "list", and filters it as the user types. The search view is expanded as
 * soon as the menu is created, and each text change goes to the adapter's filter. Collapsing the
 * search view closes the activity. Tapping an item passes its map flag, banner image and command
 * to navigateItem.
 */
package com.pelbeza.onesutherland.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.SearchAdapter;
import com.pelbeza.onesutherland.adapter.ViewPagerAdapter;
import com.pelbeza.onesutherland.model.GridModel;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    ArrayList<GridModel> gridItems;
    SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // onCreate has no try block. A missing "BUNDLE" extra throws NullPointerException, and
        // "list" must hold an ArrayList of GridModel for the unchecked cast to succeed.
        Bundle args = getIntent().getBundleExtra("BUNDLE");
        gridItems = (ArrayList<GridModel>) args.getSerializable("list");
        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Item clicks are reported through the ViewPagerAdapter.ItemListener interface and routed
        // to navigateItem.
        searchAdapter = new SearchAdapter(this, gridItems, new ViewPagerAdapter.ItemListener() {
            @Override
            public void onItemClick(String ShowMapFlag, String BannerImage, String command) {
                navigateItem(SearchActivity.this, ShowMapFlag, BannerImage, command);
            }
        });
        recyclerView.setAdapter(searchAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        // Retrieve the SearchView from the menu item
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Lets the search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Expands the search field immediately, so the user can type without tapping the icon.
        searchItem.expandActionView();
        searchView.setQueryHint("Search");
        searchView.setFocusable(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering already happened on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, including the empty string when the field is cleared.
                searchAdapter.getFilter().filter(newText);
                return false;
            }
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(@NonNull MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(@NonNull MenuItem item) {
                // Collapsing the search view, for example with its back arrow, closes the screen
                // instead of showing the grid without a search field.
                finish();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
