/*
 * Fills the navigation drawer with one row per AppDrawerItem constant, labelled from string
 * resources or the item's own title, and keeps one row checked for the current item. Clicks are
 * passed on through a PublishSubject; only selectable items move the check. The selection may be
 * set before the view exists, since showSelectedItem waits for the list and onCreateView applies
 * the stored item.
 */
package com.sellara.android.ausdroid.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.AppDrawerItem;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The drawer's list of AppDrawerItem entries. The selected entry is checked; entries that are not
 * selectable keep the current selection.
 */
public class AppDrawerFragment extends BaseFragment {

    /**
     * Emits every clicked item, selectable or not, to current subscribers only.
     */
    private final PublishSubject<AppDrawerItem> onItemClickSubject = PublishSubject.create();

    private ListView list;
    /**
     * Starts on HOME; null means no row is checked.
     */
    private AppDrawerItem selectedItem = AppDrawerItem.HOME;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_app_drawer;
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);

        // values() is in ordinal order, so list position, label index and ordinal all match.
        final AppDrawerItem[] items = AppDrawerItem.values();
        final String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = getLabel(items[i]);
        }

        list = ButterKnife.findById(rootView, R.id.drawer_list);
        // Single choice mode lets setItemChecked keep exactly one row in the activated state.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_activated_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AppDrawerItem item = items[position];
                // A non-selectable item leaves selectedItem as it was, and the following
                // showSelectedItem puts the check back on that row.
                if (item.isSelectable()) {
                    selectedItem = item;
                }
                showSelectedItem();
                onItemClickSubject.onNext(item);
            }
        });
        showSelectedItem();
    }

    public void setInitialItem(AppDrawerItem item) {
        // May run before onCreateView; the item is then stored and checked once the list exists.
        selectedItem = item;
        showSelectedItem();
    }

    public void clearSelectedItem() {
        selectedItem = null;
        showSelectedItem();
    }

    public Observable<AppDrawerItem> observeItemClick() {
        return onItemClickSubject.asObservable();
    }

    private void showSelectedItem() {
        if (list != null) {
            list.clearChoices();
            if (selectedItem != null) {
                // The ordinal serves as the row position, which holds because the adapter is built
                // from values() in the same order.
                list.setItemChecked(selectedItem.ordinal(), true);
            }
        }
    }

    private String getLabel(AppDrawerItem item) {
        switch (item) {
            case HOME: return getString(R.string.home);
            case TIP_US: return getString(R.string.tip_us);
            // Items other than HOME and TIP_US are labelled with their own title.
            default: return item.getTitle();
        }
    }
}
