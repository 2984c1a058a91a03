/*
 * Shows the members of one idol group as a checkable list and returns the ticked ones. The rows
 * come from the repository's members for the group, and the starting ticks come from the caller's
 * list. A row tap toggles membership in selectedIdolMembers and redraws the list. OK walks the
 * adapter's list, so only members shown on screen are returned. Cancel returns RESULT_CANCELED
 * with no data.
 */
package kr.cysavik.photoping.android.module.post;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * Lets the user tick members of the chosen group. OK returns the ticked members in the "member"
 * extra, in the group's member order.
 */
@EActivity(R.layout.activity_post_member_select)
public class PostMemberSelectIdolMediaActivity extends BaseFragmentActivity {

    @Extra
    IdolGroup idolGroup;

    /**
     * The starting selection. It is copied into selectedIdolMembers the first time init runs, and
     * toggles change only that copy.
     */
    @Extra
    List<IdolMember> selectedIdolMembersExtra;

    @Bean
    CentralRepository centralRepository;

    @SystemService
    LayoutInflater inflater;

    @ViewById
    ListView listView;

    MemberSelectAdapter memberSelectAdapter;

    /**
     * The working selection. contains and remove compare members with IdolMember.equals.
     */
    List<IdolMember> selectedIdolMembers;

    @AfterViews
    void init() {
        changeTitle(getString(R.string.label_member_select));
        visibleOkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedMembers();
            }
        });
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The earlier choice is kept across content view changes; it starts from the caller's list.
        if (selectedIdolMembers == null) {
            selectedIdolMembers = new ArrayList<IdolMember>();
            if (selectedIdolMembersExtra != null) {
                selectedIdolMembers.addAll(selectedIdolMembersExtra);
            }
        }

        // The adapter is built once; later init calls only attach it to the current list view.
        if (memberSelectAdapter == null) {
            memberSelectAdapter = new MemberSelectAdapter(inflater, getMembers());
        }

        listView.setAdapter(memberSelectAdapter);
        memberSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Members come from the cached metadata. Ids the cache does not know are skipped.
     */
    List<IdolMember> getMembers() {
        // A null group gives an empty list, so the screen stays empty and OK returns an empty
        // result.
        List<IdolMember> members = new ArrayList<IdolMember>();
        if (idolGroup != null) {
            for (IdolMember each : centralRepository.getIdolMembersByIdolGroup(idolGroup)) {
                if (each != null) {
                    members.add(each);
                }
            }
        }
        return members;
    }

    void toggle(IdolMember member) {
        // A member is added only when absent, so repeated taps never create duplicates.
        if (selectedIdolMembers.contains(member)) {
            selectedIdolMembers.remove(member);
        } else {
            selectedIdolMembers.add(member);
        }
        memberSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Example: the rows are [A, B, C] and the selection is [C, A, D]. The result is [A, C]; D is
     * dropped because it has no row.
     */
    void returnSelectedMembers() {
        ArrayList<IdolMember> members = new ArrayList<IdolMember>();
        for (IdolMember each : memberSelectAdapter.getList()) {
            if (selectedIdolMembers.contains(each)) {
                members.add(each);
            }
        }

        Intent intent = new Intent();
        // The list is declared as an ArrayList because putParcelableArrayListExtra takes one with
        // Parcelable elements.
        intent.putParcelableArrayListExtra("member", members);
        setResult(RESULT_OK, intent);
        finish();
    }

    class MemberSelectAdapter extends GenericBaseAdapter<IdolMember> {

        public MemberSelectAdapter(LayoutInflater inflater, List<IdolMember> list) {
            super(inflater, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_post_member_select, parent, false);
            }

            final IdolMember member = getItem(position);

            OptimalResolutionImageView profileImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.postMemberSelectProfileImageView);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.postMemberSelectNameTextView);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.postMemberSelectCheckBox);

            profileImageView.display(member.getProfileImage(), 60, 60);
            nameTextView.setText(member.getName());
            // The check state is recomputed on every bind, because a recycled row still shows the
            // previous member's state.
            checkBox.setChecked(selectedIdolMembers.contains(member));

            // A tap anywhere on the row toggles the member, and toggle's change notice redraws the
            // checkbox.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(member);
                }
            });

            return convertView;
        }

        @Override
        protected View getFooterView() {
            return null;
        }
    }
}
