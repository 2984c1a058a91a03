package kr.cysavik.photoping.android.module.account;

import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.model.Account;

import org.springframework.core.io.FileSystemResource;

/**
 * Download callback for Twitter sign-up. It attaches the saved "tmpfile.png", the name joinTwitter
 * passed to download, then sends the join. On error, it only stops the spinner.
 */
class JoinActivity$3
  implements SimpleDownloadListener
{
  final JoinActivity activity;
  private final Account.TwitterJoin account;

  JoinActivity$3(JoinActivity activity, Account.TwitterJoin join)
  {
    this.activity = activity;
    this.account = join;
  }

  public void onComplete(byte[] data)
  {
    FileSystemResource resource = new FileSystemResource(this.activity.simpleInternalStorage.getPath("tmpfile.png"));
    this.account.setPhoto(resource);
    this.activity.requestCreateViaTwitter(this.account);
  }

  public void onError()
  {
    this.activity.dismissSpinner();
  }
}
