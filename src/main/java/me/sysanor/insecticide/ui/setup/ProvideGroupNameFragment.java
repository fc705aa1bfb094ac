/*
 * Shows a list of dispenser group names to pick from during setup. onViewCreated builds a
 * presenter adapter and merges the names in the country configuration's GROUP_NAMES entry with the
 * names the local user already has. It then adds each distinct name as a label row. Tapping a row
 * stores that name as the selected group name and moves on to SetupDoneFragment. The manual button
 * opens ProvideGroupNameManualFragment for free text, and back defers to the activity.
 */
package me.sysanor.insecticide.ui.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.zbra.androidlinq.Linq;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.android.utils.extensions.FragmentExtensions;
import com.solnelix.homemat.spain.R;

import java.util.List;

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration;
import me.sysanor.insecticide.misc.KViewExtensions;
import me.sysanor.insecticide.storage.LocalUser;
import me.sysanor.insecticide.ui.BaseFragment;
import me.sysanor.insecticide.ui.LabelPresenter;
import me.sysanor.insecticide.ui.ViewHelper;
import me.sysanor.insecticide.ui.v2.setup.SetupDoneFragment;

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener;
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter;

public class ProvideGroupNameFragment extends BaseFragment {
    /**
     * Created in onViewCreated, so it is set only once the view exists.
     */
    private PresenterAdapter<String> adapter;

    @BindView(R.id.list)
    RecyclerView list;

    @Override
    protected int getLayout() {
        return com.solnelix.homemat.R.layout.fragment_provide_dispenser_group_name;
    }

    @Override
    public int onEnterStatusBarColor() {
        return com.solnelix.homemat.R.color.provide_email_actionbar_text_color;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PresenterAdapter<>();
        adapter.setOnItemClickListener(createOnItemClickListener());
        list.setAdapter(adapter);

        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        CountryConfiguration.CountryConfigurationValue groupNamesValue = CountryConfiguration.Companion.get(CountryConfiguration.Field.GROUP_NAMES);
        // Both the entry and its string must be present. Otherwise no rows are added, even when
        // the local user already has stored names.
        if (groupNamesValue != null && groupNamesValue.getStringValue() != null) {

            // The comma-separated value becomes a list, and the stored names are then appended to
            // it.
            List<String> groupNames = KViewExtensions.asCsv(groupNamesValue.getStringValue());

            groupNames.addAll(LocalUser.INSTANCE.availableGroupNames().getSet());

            // distinct keeps one row per name. For example, a configured "Kitchen,Hall" plus
            // stored names {"Kitchen","Office"} gives three rows: Kitchen, Hall and Office.
            for (String name : Linq.stream(groupNames).distinct()) {
                adapter.add(name, LabelPresenter.class);
            }
        }
    }

    @OnClick(R.id.back)
    void back() {
        getActivity().onBackPressed();
    }

    @OnClick({R.id.next, R.id.continue_with_default_name})
    void onContinuePressed() {
        ViewHelper.vibrateOnPressed();
    }

    @OnClick(R.id.manually)
    void onManualPressed() {
        ViewHelper.vibrateOnPressed();
        // Uses the back-stack variant of the fading replace, the same one a tapped row uses.
        FragmentExtensions.replaceToBackStackByFading(new ProvideGroupNameManualFragment());
    }

    /**
     * The listener is static, so it holds no reference to this fragment and works only with the
     * tapped item.
     */
    private static OnItemClickListener<String> createOnItemClickListener() {
        return (item, rowView, position) -> {
            ViewHelper.vibrateOnPressed();
            // The choice is stored before the next screen replaces this one, so SetupDoneFragment
            // can already read it.
            LocalUser.INSTANCE.selectDispenserGroupName(item);
            FragmentExtensions.replaceToBackStackByFading(new SetupDoneFragment());
        };
    }
}
