/*
 * Shows the agreement screen: a paragraph whose two embedded phrases open WebViewActivity with the
 * terms of service or the privacy policy, a list of two permission entries built from string
 * resources, and two buttons that close the screen with a result. The decline button returns
 * RESULT_CANCELED and changes nothing. The accept button writes the "isAgreement" flag into the
 * "myPref" preferences and returns RESULT_OK, so the caller that started this screen for a result
 * decides what happens next. AuthorityAdapter and AuthorityItem feed the permission list, whose
 * items are built once in onCreate and not changed afterwards.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.svw.dvr.R;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Terms of service and privacy agreement screen
 */
public class AgreementActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);

        //let TextView support links
        TextView textView = this.findViewById(R.id.text_agreement);

        TextView txt_agreement_01 = this.findViewById(R.id.agreement_tv_01);

        // The app name fills the first format placeholder of txt_agreement_01, so the heading
        // follows whatever name the resources supply.
        txt_agreement_01.setText(String.format(getString(R.string.txt_agreement_01),
                getString(R.string.app_name)));

        //let TextView support links
        String hot1 = getString(R.string.txt_agreement_acc);
        String hot2 = getString(R.string.txt_agreement_privacy);

        // The two link phrases are inserted into txt_agreement_00 before any span is set, so their
        // positions are looked up in the final formatted text rather than in the template.
        String txtSrc = String.format(getString(R.string.txt_agreement_00), hot1, hot2);

        SpannableStringBuilder spannedStr = new SpannableStringBuilder(txtSrc);

        //Get start and stop index
        int index1 = txtSrc.indexOf(hot1);
        // indexOf returns the first match, so a span lands on the earliest place the phrase
        // appears. Both phrases are present only if txt_agreement_00 has two placeholders;
        // otherwise the index is -1.
        int index2 = txtSrc.indexOf(hot2);

        // Tapping the first phrase opens WebViewActivity with a title and the terms-of-service
        // URL, both taken from string resources.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AgreementActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.txt_pact));
                intent.putExtra("url", getString(R.string.url_terms_of_service));
                startActivity(intent);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link. For
        // example, a phrase starting at index 10 with length 6 covers characters 10 through 15.
        spannedStr.setSpan(clickableSpan1, index1, index1 + hot1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AgreementActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.txt_privacy));
                intent.putExtra("url", getString(R.string.url_privacy_policy));
                startActivity(intent);
            }
        };
        spannedStr.setSpan(clickableSpan2, index2, index2 + hot2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannedStr);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpans, so the
        // phrases would be drawn but would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Both entries pass the same placeholder image. imageRes is stored, but the adapter binds
        // only the title and the directions.
        List<AuthorityItem> items = new ArrayList<>();

        items.add(new AuthorityItem(R.string.txt_authority_01, R.string.txt_directions_01,
                R.mipmap.ic_no_image));
        items.add(new AuthorityItem(R.string.txt_authority_02, R.string.txt_directions_02,
                R.mipmap.ic_no_image));

        ListView authorityList = this.findViewById(R.id.authority_list);
        authorityList.setAdapter(new AuthorityAdapter(this, items));

        Button leftBtn = this.findViewById(R.id.btn_left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the preferences untouched and only reports RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button rightBtn = this.findViewById(R.id.btn_right);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag goes into the private "myPref" file, and accepting writes false under
                // "isAgreement". apply() commits asynchronously, but the in-memory value is
                // updated before finish runs.
                SharedPreferences sharedPreferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isAgreement", false).apply();
                // Placed just before finish so this enter/exit animation pair is used for the
                // closing transition.
                overridePendingTransition(R.anim.view_alpha_show, R.anim.bottombar_translate_hide);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Binds each AuthorityItem to an item_agreement row and reuses recycled rows through the
     * ViewHolder stored in the row's tag.
     */
    public class AuthorityAdapter extends BaseAdapter {

        /**
         * This is a raw List. getView casts every element to AuthorityItem, so only AuthorityItem
         * objects may be put in it.
         */
        public List items;
        public LayoutInflater inflater;
        public Context context;

        public AuthorityAdapter(Context context, List items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the element, so callers that need the data must
            // index items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when ListView offers no recycled view. Its two TextViews
            // are looked up once and kept in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                // With a null parent, layout params declared on the row's root are not applied by
                // the list.
                convertView = inflater.inflate(R.layout.item_agreement, null);
                holder = new ViewHolder();
                holder.setNameView(convertView.findViewById(R.id.text_name));
                holder.setLiView(convertView.findViewById(R.id.text_li));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AuthorityItem item = (AuthorityItem) items.get(position);

            // Resource ids are resolved when the row is bound, so the text follows the activity's
            // current locale.
            holder.getNameView().setText(item.getTitleRes());
            holder.getLiView().setText(item.getDirectionsRes());

            boolean isOpenSystemSettingIntentSafe = false;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.info("setOnClickListener " + isOpenSystemSettingIntentSafe);
                    if (isOpenSystemSettingIntentSafe) {
                        throw new NullPointerException();
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the two TextViews of one row for as long as that row is recycled.
         */
        private class ViewHolder {
            private TextView nameView;
            private TextView liView;

            public TextView getNameView() {
                return nameView;
            }

            public void setNameView(TextView nameView) {
                this.nameView = nameView;
            }

            public TextView getLiView() {
                return liView;
            }

            public void setLiView(TextView liView) {
                this.liView = liView;
            }
        }
    }

    /**
     * Stores string and image resource ids rather than text, so one item renders in whatever
     * language is active when it is bound.
     */
    public class AuthorityItem {

        public int titleRes;
        public int directionsRes;
        public int imageRes;

        public AuthorityItem(int titleRes, int directionsRes, int imageRes) {
            this.titleRes = titleRes;
            this.directionsRes = directionsRes;
            this.imageRes = imageRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getDirectionsRes() {
            return directionsRes;
        }
    }
}
