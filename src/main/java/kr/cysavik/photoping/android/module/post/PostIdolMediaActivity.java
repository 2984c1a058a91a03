/*
 * Composes a new post from a local image or GIF file or a YouTube link, or edits or deletes an
 * existing item, and sends it to the server through the REST client. Picker screens are started
 * for a result. Their handlers fill the shared selected* fields, and the OK button handler reads
 * those fields into one reusable Item.Post. afterInject must run before the views are bound,
 * because it creates the post, the member list and the default nameplate that updateView and the
 * handlers use. Network calls run on background threads and hand the returned item back to
 * dispatch on the UI thread, which opens it in a fragment and closes this screen.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Nameplate;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.Tag;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment_;
import kr.cysavik.photoping.android.util.BitmapUtil;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

import org.springframework.core.io.FileSystemResource;

/**
 * The extras set the mode: a non-null item means editing; vote or howdy posts take their group
 * from groupId instead of a picked group; otherwise a new post is built from filePath or
 * youtubeUrl.
 */
@EActivity(R.layout.activity_post)
public class PostIdolMediaActivity extends BaseFragmentActivity {

    @Extra String filePath;
    @Extra String thumbnailUrl;
    @Extra String youtubeUrl;
    @Extra boolean vote;
    @Extra boolean howdy;
    /**
     * This value is read only in the vote/howdy branch of the OK handler, where it becomes the
     * post's group id.
     */
    @Extra long groupId; // when vote, howdy is true
    /**
     * When non-null, isModify is true: the delete button is shown, media is not attached again,
     * and OK sends a PUT for this item's id instead of a POST.
     */
    @Extra Item item; // when modify

    //when selected popup result
    IdolGroup selectedIdolGroup;
    /**
     * Starts empty. It is replaced by the member picker result or by getMembersName in edit mode,
     * and cleared whenever a different group is picked.
     */
    List<IdolMember> selectedIdolMembers;
    Nameplate selectedNameplate;
    /**
     * May stay null; the OK handler sends tag fields only when it is non-null.
     */
    List<Tag> selectedTags;

    /**
     * The same instance is filled on every OK tap, so fields set by an earlier tap stay set on
     * later ones.
     */
    Item.Post post;
    FragmentStackManager fragmentStackManager;

    @ViewById OptimalResolutionImageView postPhotoOptimalResolutionImagView;
    @ViewById OptimalResolutionImageView postNameplateOptimalResolutionImageView;
    @ViewById TextView postStarNameTextView;
    @ViewById TextView postMemberNamesTextView;
    @ViewById TextView postDeleteTextView;
    @ViewById View postStarNameAboveBorderView;
    @ViewById View postMemberAboveBorderView;
    @ViewById RelativeLayout postStarNameRelativeLayout;
    @ViewById RelativeLayout postNameplateRelativeLayout;
    @ViewById RelativeLayout postMemberRelativeLayout;
    @ViewById EditText postPhotoLimitedEditText;
    @ViewById EditText postPhotoDescriptionLimitedEditText;
    @ViewById RelativeLayout postTagRelativeLayout;
    @ViewById TextView postTagTextView;
    @ViewById TextView postPhotoGifLabelTextView;
    @ViewById TextView postPhotoYoutubeLabelTextView;

    @Bean CentralRepository centralRepository;

    @RestService PostRestClient postRestClient;

    @AfterInject
    void afterInject(){
        postRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        post = new Item.Post();

        selectedIdolMembers = new ArrayList<>();

        fragmentStackManager = FragmentStackManager.getInstance(getSupportFragmentManager());
        // A default is set so OK always has a nameplate id to send even if the picker is never
        // used; edit mode replaces it with the item's own nameplate.
        selectedNameplate = Nameplate.getDefault();
    }

    @AfterViews
    void init(){
        setActionBar();

        updateView();

        // This runs after updateView, so the star and member rows are hidden for vote and howdy
        // posts even when editing.
        if(vote || howdy)
            hideStarAndMemberView();

        PhotopingUtil.showKeyboard(postPhotoLimitedEditText);
    }

    /**
     * The whole body is in one try block, so an exception partway through leaves the remaining
     * views and fields unset and is only logged.
     */
    void updateView(){
        try{
            if(filePath != null){
                Bitmap bitmap = BitmapUtil.getBitmapWithFilePath(filePath);
                postPhotoOptimalResolutionImagView.setImageBitmap(bitmap);

                // The GIF label depends only on a case-sensitive extension check, so "a.gif" gets
                // it and "a.GIF" does not.
                if(filePath.endsWith(".gif")){
                    postPhotoGifLabelTextView.setVisibility(View.VISIBLE);
                }
            }else if(youtubeUrl != null){
                postPhotoOptimalResolutionImagView.display(thumbnailUrl);

                postPhotoYoutubeLabelTextView.setVisibility(View.VISIBLE);
            }

            // In edit mode the labels come from the item's resource type, and the photo,
            // nameplate, name, description and tags are loaded from the item.
            if(item != null){
                if("youtube".equals(item.getResourceType())){
                    postPhotoYoutubeLabelTextView.setVisibility(View.VISIBLE);
                }else if("gif".equals(item.getResourceType())){
                    postPhotoGifLabelTextView.setVisibility(View.VISIBLE);
                }

                postDeleteTextView.setVisibility(View.VISIBLE);

                postPhotoOptimalResolutionImagView.display(item.getPhoto(), 100, 100);
                postNameplateOptimalResolutionImageView.display(item.getNamePlateInfo().getThumbnailResource(), 100, 100);
                // Items in group 1000000 show their own name in the star row and then hide it,
                // leaving selectedIdolGroup null; the OK handler allows this case and resends the
                // item's group id.
                if(item.getGroupId() == 1000000L){
                    postStarNameTextView.setText(item.getName());
                    hideStarAndMemberView();
                }else{
                    if(vote){
                        postStarNameTextView.setText(item.getName());
                    }else{
                        postStarNameTextView.setText(centralRepository.getIdolGroupById(item.getGroupId()).getName());
                        // A members value of exactly "," is treated as no members; any other value
                        // goes through getMembersName, which also fills selectedIdolMembers.
                        if(!item.getMembers().equals(","))
                            postMemberNamesTextView.setText(getMembersName(item.getMembers()));

                        // Only this edit path sets selectedIdolGroup. That enables the member
                        // picker and passes the group id to the tag picker.
                        selectedIdolGroup = centralRepository.getIdolGroupById(item.getGroupId());
                    }
                }

                postPhotoLimitedEditText.setText(item.getName());
                postPhotoDescriptionLimitedEditText.setText(item.getDesc());
                selectedNameplate = item.getNamePlateInfo();
                selectedTags = item.getTagNodes();
                updateTags();
            }else{
                postNameplateOptimalResolutionImageView.display(selectedNameplate.getThumbnailResource(), 100, 100);
            }
        }catch(Exception e){
            GZLog.d("NullPointerException");
        }
    }

    void hideStarAndMemberView(){
        postStarNameRelativeLayout.setVisibility(View.GONE);
        postStarNameAboveBorderView.setVisibility(View.GONE);

        postMemberAboveBorderView.setVisibility(View.GONE);
        postMemberRelativeLayout.setVisibility(View.GONE);

        // Tag selection is hidden only for howdy posts; vote posts keep it.
        if(howdy)
            postTagRelativeLayout.setVisibility(View.GONE);
    }

    @Click
    void postDeleteTextView(){
        requestDeleteItem();
    }

    /**
     * Runs on a background thread. afterDelete is queued to the UI thread once deleteItem returns,
     * whatever the server replied.
     */
    @Background
    void requestDeleteItem(){
        postRestClient.deleteItem(item.getId());
        afterDelete();
    }

    @UiThread
    void afterDelete(){
        dismissSpinner();

        // The fragment stack is popped before the activity finishes.
        fragmentStackManager.back();

        finish();
    }

    @Click
    void postStarNameRelativeLayout(){
        // Each request code from 1003 to 1006 matches exactly one @OnActivityResult handler below;
        // changing a code means changing its handler too.
        PostGroupSelectIdolMediaActivity_.intent(this).startForResult(1003);
    }

    @Click
    void postMemberRelativeLayout(){
        // Members belong to a group, so the picker opens only after a group is chosen, with the
        // current members and group passed as extras.
        if(selectedIdolGroup == null)
            PhotopingUtil.showErrorPopup(R.string.notice_select_a_star_group, this);
        else
            PostMemberSelectIdolMediaActivity_.intent(this).selectedIdolMembersExtra(selectedIdolMembers).idolGroup(selectedIdolGroup).startForResult(1004);
    }

    @Click
    void postNameplateRelativeLayout(){
        PostNameplateSelectActivity_.intent(this).startForResult(1005);
    }

    @Click
    void postTagRelativeLayout(){
        // The tag picker gets a group id only when a group has been chosen; vote, howdy and group
        // 1000000 edits open it without one.
        if(selectedIdolGroup != null)
            PostTagSelectIdolMediaActivity_.intent(this).selectedTagsExtra(selectedTags).groupId(selectedIdolGroup.getId()).startForResult(1006);
        else
            PostTagSelectIdolMediaActivity_.intent(this).selectedTagsExtra(selectedTags).startForResult(1006);
    }

    @OnActivityResult(1006)
    void tagSelectResult(int result, Intent intent){
        if(result == Activity.RESULT_OK){
            // Replaces the whole selection with what the picker returned.
            selectedTags = intent.getParcelableArrayListExtra("tag");
            updateTags();
        }
    }

    /**
     * Joins tag names with ", " and drops the trailing separator: tags "a" and "b" build "a, b, "
     * and show "a, b". A null or empty list shows the select label instead.
     */
    public void updateTags(){
        if(selectedTags != null && selectedTags.size() > 0){
            StringBuilder idsBuilder = new StringBuilder();
            for(Tag each : selectedTags){
                idsBuilder.append(each.getName()).append(", ");
            }

            postTagTextView.setText(idsBuilder.substring(0, idsBuilder.length() - 2));
        }else{
            postTagTextView.setText(getString(R.string.label_tag_select));
        }
    }

    @OnActivityResult(1005)
    void nameplateSelectResult(int result, Intent intent){
        if(result == Activity.RESULT_OK){
            selectedNameplate = intent.getParcelableExtra("nameplate");
            postNameplateOptimalResolutionImageView.display(selectedNameplate.getThumbnailResource(), 100, 100);
        }
    }

    @OnActivityResult(1003)
    void groupSelectResult(int result, Intent intent){
        if(result == Activity.RESULT_OK){
            // On the first pick, members are cleared and the group is stored. A pick with a
            // different id replaces the group, clears members and resets the member label. Picking
            // the same group again keeps the chosen members.
            IdolGroup idolGroup = intent.getParcelableExtra("group");

            if(selectedIdolGroup == null){
                selectedIdolMembers.clear();
                selectedIdolGroup = idolGroup;

                postStarNameTextView.setText(idolGroup.getName());
            }else{
                if(selectedIdolGroup.getId() != idolGroup.getId()){
                    selectedIdolGroup = idolGroup;

                    selectedIdolMembers.clear();
                    postStarNameTextView.setText(selectedIdolGroup.getName());
                    postMemberNamesTextView.setText(getString(R.string.label_member_select));
                }
            }
        }
    }

    @OnActivityResult(1004)
    void memberSelectResult(int result, Intent intent){
        if(result == Activity.RESULT_OK){
            selectedIdolMembers = intent.getParcelableArrayListExtra("member");

            // The size check matters because getMemberIds would call substring with a negative end
            // on an empty list.
            if(selectedIdolMembers.size() > 0){
                getMemberIds(selectedIdolMembers);
                postMemberNamesTextView.setText(getMemberIds(selectedIdolMembers));
            }
            else
                postMemberNamesTextView.setText(getString(R.string.label_member_select));
        }
    }

    /**
     * Returns member names, not ids, joined with ", ": members named "x" and "y" give "x, y". The
     * list must be non-empty.
     */
    private String getMemberIds(List<IdolMember> idolMembers){
        StringBuilder idsBuilder = new StringBuilder();
        for(IdolMember each : idolMembers){
            idsBuilder.append(each.getName()).append(", ");
        }

        return idsBuilder.substring(0, idsBuilder.length() - 2);
    }

    /**
     * Parses a comma-separated id string and skips empty pieces, so ",3,7," yields ids 3 and 7.
     * The resolved members replace selectedIdolMembers. A non-numeric id, or no members to join
     * (where substring throws), ends in the catch, and the method returns "".
     */
    private String getMembersName(String members){
        String memberNames = "";

        try{
            List<Long> memberIds = new ArrayList<>();
            String[] membersArray = members.split(",");
            for(String eachId : membersArray){
                if(!eachId.isEmpty())
                    memberIds.add(Long.valueOf(eachId));
            }

            selectedIdolMembers = centralRepository.getIdolMembers(memberIds);
            StringBuilder idsBuilder = new StringBuilder();
            for(IdolMember each : selectedIdolMembers){
                idsBuilder.append(each.getName()).append(", ");
            }
            memberNames = idsBuilder.substring(0, idsBuilder.length() - 2);
        }catch (Exception e){
            // no resolvable members: keep the empty name
        }

        return memberNames;
    }

    /**
     * Runs on the named background thread. Only a response carrying an item is passed on to
     * dispatch.
     */
    @Background(id = "requestPostItem")
    void requestPostItem(){
        if(post != null){
            Response response = postRestClient.postItem(QueryStringBuilder.buildMultiValueMap(post));
            if(response != null && response.getItem() != null)
                dispatch(response.getItem());
        }
    }

    @Background(id = "requestPutItem")
    void requestPutItem(){
        // Updates the existing item by its id with the same field map that a new post would send.
        Response response = postRestClient.putItem(item.getId(), QueryStringBuilder.buildMultiValueMap(post));
        if(response != null && response.getItem() != null)
            dispatch(response.getItem());
    }

    /**
     * vote is checked before howdy, so if both flags are set the fragment is built with postVote
     * only. The fragment is pushed onto the current stack before this activity finishes.
     */
    @UiThread
    void dispatch(Item item){
        dismissSpinner();

        if(vote)
            fragmentStackManager.linkToCurrentStack(IdolMediaFragment_.builder().item(item).postVote(vote).build());
        else if(howdy)
            fragmentStackManager.linkToCurrentStack(IdolMediaFragment_.builder().item(item).postHowdy(howdy).build());
        else
            fragmentStackManager.linkToCurrentStack(IdolMediaFragment_.builder().item(item).build());

        finish();
    }
	
	@Override
    public void onBackPressed() {
        // Back press does not close the screen directly; the activity finishes only through the
        // confirmation dialog's listener.
        PhotopingUtil.showDialogPopup(R.string.notice_if_you_touch_the_cancel_button_will_lose_all_information, this, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
    }
	
	private boolean isModify() {
        return item != null;
    }

    final boolean isNewPost(){
        return !isModify();
    }

    private void setActionBar(){
        changeTitle(getString(R.string.label_post));
        visibleOkButton(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // A name is required before anything else is checked or sent.
                if(TextUtils.isEmpty(postPhotoLimitedEditText.getText().toString())){
                    PhotopingUtil.showDialogConfirmOnlyPopup(getString(R.string.label_enter_a_name), PostIdolMediaActivity.this);
                }else{
                    // A picked group is required unless the post is a vote or howdy post, or an
                    // edit of a group 1000000 item.
                    if(!vote && !howdy && selectedIdolGroup == null && !(isModify() && item.getGroupId() == 1000000L)){
                        PhotopingUtil.showDialogConfirmOnlyPopup(getString(R.string.notice_select_a_star_group), PostIdolMediaActivity.this);
                    }else{
                        showSpinner();

                        post.setName(postPhotoLimitedEditText.getText().toString());
                        post.setDesc(postPhotoDescriptionLimitedEditText.getText().toString());

                        // Media is attached only for new posts. A ".gif" path is checked first,
                        // then a YouTube link, and anything else is sent as a photo from filePath.
                        // An exception here is swallowed and the request goes ahead without media.
                        try{
                            if(isNewPost()){
                                if(filePath != null && filePath.endsWith(".gif")){
                                    post.setGif(new FileSystemResource(filePath));
                                }else if(youtubeUrl != null){
                                    post.setYoutubeUrl(youtubeUrl);
                                }else{
                                    post.setPhoto(new FileSystemResource(filePath));
                                }
                            }
                        }catch(Exception e){
                            // media attachment is skipped on failure
                        }
                        // The id is sent as a decimal string.
                        post.setNameplateId(selectedNameplate.getId() + "");

                        // Vote and howdy posts take the group from the groupId extra and send no
                        // members. Edits of group 1000000 items keep the item's group and send no
                        // members. Other posts reach this point only with a selected group, which
                        // the check above guarantees.
                        if(vote || howdy){
                            post.setGroupId(groupId + "");
                        }else if(selectedIdolGroup == null){
                            post.setGroupId(item.getGroupId() + "");
                        }else{
                            post.setGroupId(selectedIdolGroup.getId() + "");

                            // The member ids are always encoded and sent in this branch, even when
                            // no members are selected.
                            List<Long> memberIds = new ArrayList<>();
                            for(IdolMember each : selectedIdolMembers){
                                memberIds.add(each.getId());
                            }
                            post.setMembers(PhotopingUtil.generateLongArrayParam(memberIds));
                        }

                        // Tags with a positive id are sent by id. Others are sent by name joined
                        // with the literal "__ppiinngg__": ids 5 and new tags "x" and "y" give
                        // tags [5] and tagNames "x__ppiinngg__y".
                        if(selectedTags != null){
                            List<Long> ids = new ArrayList<>();
                            // tags without an id are new and sent by name
                            StringBuilder tagNames = new StringBuilder();
                            for(Tag each : selectedTags){
                                if(each.getId() > 0L)
                                    ids.add(each.getId());
                                else{
                                    if(tagNames.length() == 0)
                                        tagNames.append(each.getName());
                                    else
                                        tagNames.append("__ppiinngg__").append(each.getName());
                                }
                            }

                            if(!tagNames.toString().isEmpty())
                                post.setTagNames(tagNames.toString());

                            // The id parameter is set whenever selectedTags is non-null, even when
                            // every tag is new and the id list is empty.
                            post.setTags(PhotopingUtil.generateLongArrayParam(ids));
                        }

                        // The same isModify test that skipped the media choice now picks a PUT for
                        // an existing item or a POST for a new one.
                        if(isNewPost()){
                            requestPostItem();
                        }else{
                            requestPutItem();
                        }
                    }
                }
            }
        });

        // Cancel uses the same confirm-then-finish dialog as the back button, so both exits behave
        // alike.
        visibleCancelButton(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                PhotopingUtil.showDialogPopup(R.string.notice_if_you_touch_the_cancel_button_will_lose_all_information, PostIdolMediaActivity.this, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }
        });
    }
}
