package kr.cysavik.photoping.android.module.idol;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import kr.cysavik.photoping.android.model.Idol;

/**
 * Builds the intent that opens IdolFavoriteCheckActivity_.
 */
public class IdolFavoriteCheckActivity_$IntentBuilder_ {
   
   private Context context_;
   private final Intent intent_;
   private android.support.v4.app.Fragment fragmentSupport_;
   private Fragment fragment_;


    public IdolFavoriteCheckActivity_$IntentBuilder_(Context context) {
       context_ = context;
       intent_ = new Intent(context_, IdolFavoriteCheckActivity_.class);
   }
   
   public IdolFavoriteCheckActivity_$IntentBuilder_(Fragment fragment) {
       fragment_ = fragment;
       // The fragment must be attached, because the context comes from getActivity.
       context_ = fragment.getActivity();
       intent_ = new Intent(context_, IdolFavoriteCheckActivity_.class);
   }
   
   public IdolFavoriteCheckActivity_$IntentBuilder_(android.support.v4.app.Fragment fragment) {
       fragmentSupport_ = fragment;
       context_ = fragment.getActivity();
       intent_ = new Intent(context_, IdolFavoriteCheckActivity_.class);
   }
   
   
   /**
    * Returns the builder's own intent, so later builder calls still change it.
    */
   public Intent get() {
       return intent_;
   }

    public IdolFavoriteCheckActivity_$IntentBuilder_ flags(int flags) {
       // setFlags replaces all existing flags; it does not add to them.
       intent_.setFlags(flags);
       return this;
   }

    public void start() {
       context_.startActivity(intent_);
   }

    public void startForResult(int requestCode) {
       // Prefers the support fragment, then the framework fragment, then the Activity. This routes
       // the result to whoever started the request.
       if (fragmentSupport_!= null) {
           fragmentSupport_.startActivityForResult(intent_, requestCode);
       } else {
           if (fragment_!= null) {
               fragment_.startActivityForResult(intent_, requestCode);
           } else {
               if (context_ instanceof Activity) {
                   ((Activity) context_).startActivityForResult(intent_, requestCode);
               } else {
                   // A non-Activity context cannot receive a result, so the activity is started
                   // plainly and requestCode is dropped.
                   context_.startActivity(intent_);
               }
           }
       }
   }

    public IdolFavoriteCheckActivity_$IntentBuilder_ joined(boolean joined) {
       intent_.putExtra("joined", joined);
       return this;
   }

    public IdolFavoriteCheckActivity_$IntentBuilder_ add(boolean add) {
       intent_.putExtra("add", add);
       return this;
   }

    public IdolFavoriteCheckActivity_$IntentBuilder_ selectedIdolsTemp(ArrayList<Idol> selectedIdolsTemp) {
       intent_.putExtra("selectedIdolsTemp", selectedIdolsTemp);
       return this;
   }

}
