package kr.cysavik.photoping.android.module.account;

import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.model.Account;

import org.springframework.core.io.FileSystemResource;

/**
 * Download callback for Facebook sign-up. It attaches the saved "tmpfile.png", the name
 * joinFacebook passed to download, then sends the join. On error, it only stops the spinner.
 */
class JoinActivity$2
  implements SimpleDownloadListener
{
  final JoinActivity activity;
  private final Account.FacebookJoin account;

  JoinActivity$2(JoinActivity activity, Account.FacebookJoin join)
  {
    this.activity = activity;
    this.account = join;
  }

  public void onComplete(byte[] data)
  {
    FileSystemResource resource = new FileSystemResource(this.activity.simpleInternalStorage.getPath("tmpfile.png"));
    this.account.setPhoto(resource);
    this.activity.requestCreateViaFacebook(this.account);
  }

  public void onError()
  {
    this.activity.dismissSpinner();
  }
}
