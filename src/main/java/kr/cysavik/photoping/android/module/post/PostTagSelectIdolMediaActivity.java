/*
 * Presents a checklist of tags under a text input row and returns the checked ones. afterInject
 * seeds both tags and selectedTags from selectedTagsExtra; init adds the input header, attaches
 * the adapter and starts requestGetTags, which fetches the group's tags in the background into
 * groupTags and hands them to updateList on the UI thread to append those not yet listed. The
 * check state lives only in selectedTags: the adapter reads it to draw each row, and a tap toggles
 * membership. The OK button commits any typed name first, then answers with a copy of
 * selectedTags.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.Tag;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.idol.IdolRestClient;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * Lets the user check tags of the selected group and type new ones (id 0), and returns the checked
 * tags to the caller in the "tag" extra.
 */
@EActivity(2130903182)
public class PostTagSelectIdolMediaActivity extends BaseFragmentActivity {

    @Extra
    List<Tag> selectedTagsExtra;

    /**
     * Boxed so a missing extra stays null; when null, no tags are requested from the server.
     */
    @Extra
    Long groupId;

    @SystemService
    LayoutInflater inflater;

    @Bean
    CentralRepository centralRepository;

    @ViewById(R.id.lv_input_tag)
    ListView listView;

    @RestService
    IdolRestClient idolRestClient;

    /**
     * The rows: the tags already chosen, then the group's tags.
     */
    List<Tag> tags;

    /**
     * Checked tags. Membership is tested with contains, so Tag equality decides whether a fetched
     * or tapped tag counts as chosen.
     */
    List<Tag> selectedTags;

    /**
     * The group's tags as they arrived, merged into tags on the UI thread.
     */
    List<Tag> groupTags;

    TagAdapter tagAdapter;

    EditText tagInputEditText;

    @AfterInject
    void afterInject() {
        // Set before requestGetTags can run, so its errors reach the common handler.
        idolRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));

        tags = new ArrayList<Tag>();
        selectedTags = new ArrayList<Tag>();
        if (selectedTagsExtra != null) {
            // The same objects go into both lists, so every tag chosen earlier starts listed and
            // checked.
            tags.addAll(selectedTagsExtra);
            selectedTags.addAll(selectedTagsExtra);
        }
    }

    @AfterViews
    void init() {
        changeTitle(getString(R.string.label_tag_select));
        visibleOkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name still in the input counts as one more new tag.
                addNewTag();

                Intent intent = new Intent();
                // The answer is a copy in an ArrayList, the type putParcelableArrayListExtra
                // takes.
                intent.putParcelableArrayListExtra("tag", new ArrayList<Tag>(selectedTags));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // The input row sits above the tags; done adds the typed name as a new, checked tag.
        tagInputEditText = new EditText(this);
        tagInputEditText.setSingleLine(true);
        tagInputEditText.setHint(R.string.tag_select_input_hint);
        // With a single line and the done action, the keyboard shows a done key whose press
        // reaches the listener below.
        tagInputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tagInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                addNewTag();
                // Returning true marks the action handled, so the editor's default done handling
                // is skipped.
                return true;
            }
        });
        // The header is added before initAdapter sets the adapter; older platform levels reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(tagInputEditText);

        initAdapter();
        requestGetTags();
    }

    void addNewTag() {
        String name = tagInputEditText.getText().toString().trim();
        // Empty or whitespace-only input does nothing and leaves the text in place.
        if (name.length() == 0) {
            return;
        }
        tagInputEditText.setText("");

        // A name already listed is checked instead of added twice.
        for (Tag each : tags) {
            // Matched ignoring case: typing "rock" while "Rock" is listed checks the listed Rock
            // and adds nothing.
            if (name.equalsIgnoreCase(each.getName())) {
                if (!selectedTags.contains(each)) {
                    selectedTags.add(each);
                }
                tagAdapter.notifyDataSetChanged();
                return;
            }
        }

        Tag tag = new Tag();
        // Id 0 marks a tag typed here, as opposed to one from the list or the server.
        tag.setId(0L);
        tag.setName(name);
        // Put at the front so the new tag shows right under the input row.
        tags.add(0, tag);
        selectedTags.add(tag);
        tagAdapter.notifyDataSetChanged();
    }

    @UiThread
    void initAdapter() {
        // Created once; later calls attach the same adapter again.
        if (tagAdapter == null) {
            tagAdapter = new TagAdapter(inflater, tags);
        }
        listView.setAdapter(tagAdapter);
    }

    /**
     * Without a group there are no tags to offer; only the chosen and typed ones are listed.
     */
    @Background(id = "reqeustGetTags")
    void requestGetTags() {
        if (groupId != null) {
            // The spinner shows only when a request is actually made.
            showSpinner();
            Response response = idolRestClient.getTags(groupId);
            if (response != null && response.getTags() != null) {
                groupTags = response.getTags();
            }
            dismissSpinner();
        }
        // Runs even without a group or after a failed fetch, so the list still redraws.
        updateList();
    }

    @UiThread
    void updateList() {
        if (groupTags != null) {
            for (Tag each : groupTags) {
                // contains uses Tag equality, so a fetched tag equal to one already listed is not
                // added a second time.
                if (!tags.contains(each)) {
                    tags.add(each);
                }
            }
            // Cleared so a later updateList does not merge the same batch again.
            groupTags = null;
        }
        tagAdapter.notifyDataSetChanged();
    }

    class TagAdapter extends GenericBaseAdapter<Tag> {

        public TagAdapter(LayoutInflater inflater, List<Tag> tags) {
            super(inflater, tags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            final Tag tag = getItem(position);
            CheckedTextView checkedTextView = (CheckedTextView) convertView;
            checkedTextView.setText(tag.getName());
            // The check mark comes from selectedTags, not the ListView's choice state, so a
            // recycled row shows the state of the tag it now holds.
            checkedTextView.setChecked(selectedTags.contains(tag));

            // A tap toggles the tag in the selection.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTags.contains(tag)) {
                        selectedTags.remove(tag);
                    } else {
                        selectedTags.add(tag);
                    }
                    // Redraws all rows so the check mark follows the toggle.
                    notifyDataSetChanged();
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
