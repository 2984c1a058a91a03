package kr.cysavik.photoping.android.module.account;

import android.content.DialogInterface;

/**
 * Handles the profile photo dialog. Positions follow the item order built in
 * joinProfileOptimalResolutionImageView.
 */
class JoinActivity$5
  implements DialogInterface.OnClickListener
{
  final JoinActivity activity;

  JoinActivity$5(JoinActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
    case 0:
      this.activity.doTakePhotoFromAlbum();
      break;
    case 1:
      this.activity.doTakePhotoFromCamera();
      break;
    case 2:
      // Clearing both fields makes every join path send no photo.
      this.activity.filePath = null;
      this.activity.photoUrl = null;
      this.activity.joinProfileOptimalResolutionImageView.setImageResource(2130837798);
      break;
    default:
      break;
    }
  }
}
