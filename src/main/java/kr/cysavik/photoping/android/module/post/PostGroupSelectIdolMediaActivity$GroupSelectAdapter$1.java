package kr.cysavik.photoping.android.module.post;

import android.content.Intent;
import android.view.View;

import kr.cysavik.photoping.android.model.IdolGroup;

/**
 * Sends the tapped group back to whoever started the activity.
 */
class PostGroupSelectIdolMediaActivity$GroupSelectAdapter$1
    implements android.view.View.OnClickListener
{

    final PostGroupSelectIdolMediaActivity$GroupSelectAdapter adapter;
    private final IdolGroup idolGroup;

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("group", idolGroup);
        // -1 is Activity.RESULT_OK. The group is in the "group" extra, and finish() delivers it to
        // a caller that started this activity for a result.
        adapter.activity.setResult(-1, intent);
        adapter.activity.finish();
    }

    PostGroupSelectIdolMediaActivity$GroupSelectAdapter$1(final PostGroupSelectIdolMediaActivity$GroupSelectAdapter adapter, final IdolGroup group)
    {
        this.adapter = adapter;
        idolGroup = group;
    }
}
