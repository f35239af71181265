/*
 * Lets the user pick the app language from the array_language string resource, shown in a vertical
 * RecyclerView. onCreate reads the saved index, falls back to the system locale when none is
 * known, and has the adapter mark that row. A row tap goes from the view holder's click handler to
 * itemClickListener, which records selectedLanguage, moves the mark and enables the confirm button
 * only for a different language. Confirm saves the choice, relaunches MainActivity in a cleared
 * task and then kills the process.
 */
package com.garvevel.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

import com.svw.dvr.R;

import app.util.LanguageUtils;
import app.util.Logger2;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public Button sureButton;
    public LanguageAdapter adapter = null;
    public String[] languages = null;
    /**
     * -1 means no language is known yet; initDefaultLanguage replaces it with a locale-based
     * position in array_language.
     */
    public int languageIndex = -1;
    /**
     * Changes only on a row tap, and confirm stays disabled until a tap picks a different row, so
     * the default 0 is never saved without a tap.
     */
    public int selectedLanguage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        languages = getResources().getStringArray(R.array.array_language);

        // The saved value must be read before initDefaultLanguage, which only acts when the index
        // is still -1.
        languageIndex = LanguageUtils.getSavedLanguage(this);
        initDefaultLanguage();

        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.language_setting));

        ImageButton leftButton = findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);

        sureButton = findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
        sureButton.setVisibility(View.VISIBLE);
        // Disabled at start so that confirming requires choosing a language other than the current
        // one.
        sureButton.setEnabled(false);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LanguageAdapter(languages);
        adapter.setOnItemClickListener(itemClickListener);
        // The mark starts on the current language, not on selectedLanguage.
        adapter.setSelectedPosition(languageIndex);
        recyclerView.setAdapter(adapter);
    }

    // Falls back to the system locale's language when the index is still unset.
    public final void initDefaultLanguage() {
        // The match uses contains rather than equality. For example, a locale language of "fr"
        // gives 2, while an unmatched one such as "ja" keeps the default 1.
        if (languageIndex == -1) {
            String language = Locale.getDefault().getLanguage();
            Logger2.e("Language default:" + language);
            languageIndex = 1;
            if (language.contains("zh")) {
                languageIndex = 0;
            } else if (language.contains("fr")) {
                languageIndex = 2;
            } else if (language.contains("de")) {
                languageIndex = 3;
            } else if (language.contains("es")) {
                languageIndex = 4;
            } else if (language.contains("it")) {
                languageIndex = 5;
            }
        }
    }

    private void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                Logger2.e("Lang select:" + selectedLanguage);
                LanguageUtils.saveLanguage(LanguageActivity.this, selectedLanguage);
                // Restart the app from MainActivity in a fresh task and end this process.
                Intent intent = new Intent(this, MainActivity.class);
                // Combining CLEAR_TASK with NEW_TASK removes the existing activities, so
                // MainActivity starts as the only one in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
            case R.id.left_btn:
                close();
                break;
            default:
                break;
        }
    }

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            Logger2.e("mOnItemClickListener position:" + position);
            // For example, with languageIndex 2, tapping row 2 disables confirm, while tapping row
            // 4 enables it and sets selectedLanguage to 4.
            if (position == languageIndex){
                sureButton.setEnabled(false);
            }else{
                sureButton.setEnabled(true);
            }
            selectedLanguage = position;
            adapter.setSelectedPosition(position);
            // Rebinds every visible row, so the previously marked row loses its flag.
            adapter.notifyDataSetChanged();
        }
    };

    public static class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {
        public String[] languages = null;
        public ItemClickListener listener;
        public int selectedPosition = 0;
        public LayoutInflater inflater;

        public LanguageAdapter(String[] languages) {
            this.languages = languages;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cached from the first parent's context and reused for every later row.
            if (null == inflater) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            final View view = inflater.inflate(R.layout.item_language, parent, false);
            final LanguageViewHolder viewHolder = new LanguageViewHolder(view);
            // The listener is copied into each holder when it is created, so
            // setOnItemClickListener must be called before the adapter is attached. Otherwise, the
            // holders keep a null listener and ignore taps.
            viewHolder.setListener(this.listener);
            return viewHolder;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null array is treated as an empty list.
            return this.languages == null ? 0 : this.languages.length;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder viewHolder, int position) {
            // The divider is hidden only on the last row. For example, with six languages,
            // position 5 gets lineVisible false.
            viewHolder.bind(this.languages[position], position == selectedPosition, position != languages.length - 1);
        }
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView flagImage;
        public View lineView;
        public TextView languageName;
        public ItemClickListener listener;

        public LanguageViewHolder(View itemView) {
            super(itemView);

            flagImage = itemView.findViewById(R.id.img_flag);
            lineView = itemView.findViewById(R.id.line);
            languageName = itemView.findViewById(R.id.txt);
            itemView.setOnClickListener(this);
        }

        public void bind(String language, boolean isSelected, boolean lineVisible) {
            this.languageName.setText(language);
            if (isSelected) {
                this.flagImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the flag's space, so the row layout does not
                // shift when the selection moves.
                this.flagImage.setVisibility(View.INVISIBLE);
            }
            if (lineVisible) {
                this.lineView.setVisibility(View.VISIBLE);
            } else {
                this.lineView.setVisibility(View.INVISIBLE);
            }
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public void onClick(View view) {
            if (this.listener != null) {
                // Reports the holder's current adapter position rather than the position it had
                // when it was bound.
                this.listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
