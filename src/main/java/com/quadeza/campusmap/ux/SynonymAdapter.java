/*
 * Shows a building's synonyms as editable list rows, backed by a copy of the building's synonym
 * list. Each row's text field writes its edits back into that list, its swap button trades text
 * with the name field, and its delete button removes the entry. While the list holds no entries, a
 * single placeholder row shows a message instead. Call setNameReference before rows are built,
 * because each swap listener takes whatever name field is set when its row is made.
 */
package com.quadeza.campusmap.ux;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;

import java.util.ArrayList;
import java.util.List;

public class SynonymAdapter extends BaseAdapter implements ListAdapter{
    private List<String> mSynonyms;
    private Context mContext;
    /**
     * Tracks whether the list has no entries; getCount, getItem and getView all branch on it, and
     * addSynonym and the delete button keep it in step with the list.
     */
    private boolean isEmpty = true;
    /**
     * Row count while empty: one placeholder row.
     */
    private static final int DEFAULT_SIZE = 1;

    private EditText mName;
    private int mViewId;
    private int mEditTextId;
    private int mSwapButtonId;
    private int mDeleteButtonId;

    public SynonymAdapter(Context context, int viewId, int editTextId, int swapButtonId, int deleteButtonId,
                          MapBuilding building){
        mContext = context;
        mViewId = viewId;
        mEditTextId = editTextId;
        mSwapButtonId = swapButtonId;
        mDeleteButtonId = deleteButtonId;

        // The copy means adds and removes here change this list, not the one the building
        // returned.
        mSynonyms = new ArrayList<>(building.getSynonyms());

        if(mSynonyms.size() != 0){
            isEmpty = false;
        }
    }

    @Override
    public int getCount() {
        // With no synonyms this gives 1; with three synonyms it gives 3.
        return (isEmpty) ? DEFAULT_SIZE : mSynonyms.size();
    }

    @Override
    public Object getItem(int position) {
        // While empty, the position is ignored and the placeholder text is returned.
        return (isEmpty) ? mContext.getResources().getString(R.string.building_config_no_synonyms) : mSynonyms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        if(!isEmpty) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(mViewId,parent,false);

            EditText synonymText = (EditText) view.findViewById(mEditTextId);
            synonymText.setText((String) getItem(position));

            //Watch for text changes so the stored list of synonyms stays up to date
            SynonymEditTextWatcher textWatcher = new SynonymEditTextWatcher(position);
            synonymText.addTextChangedListener(textWatcher);

            Log.v("Hegemony.SynonymAdapter", "Synonym ListViewItem Created");
            Log.v("Hegemony.SynonymAdapter", "Position: " + position);
            Log.v("Hegemony.SynonymAdapter", "Value: " + synonymText.getText().toString());

            //If they click this button this EditText will swap with the name
            ImageButton swapButton = (ImageButton) view.findViewById(mSwapButtonId);
            // Takes the current name field, so a null name field here stays null for this row.
            swapButton.setOnClickListener(new SwapButtonOnClickListener(mName, synonymText));

            //If they click this button the item will delete both from the list and from the View
            ImageButton deleteButton = (ImageButton) view.findViewById(mDeleteButtonId);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is fixed when the row is built. Removing shifts later entries left,
                    // and notifyDataSetChanged rebuilds the rows so they get their new positions.
                    // Removing 1 from [a,b,c] leaves [a,c], with c now at 1.
                    mSynonyms.remove(position);
                    if(mSynonyms.isEmpty()) isEmpty = true;
                    notifyDataSetChanged();
                }
            });

        } else {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The platform's one-text-line layout holds the placeholder message.
            view = inflater.inflate(android.R.layout.simple_list_item_1,parent,false);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(mContext.getResources().getString(R.string.building_config_no_synonyms));
            Log.v("Hegemony.SynonymAdapter", "No synonyms found. Displaying default message");
        }

        return view;
    }

    public void setNameReference(EditText name){
        mName = name;
    }

    public void addSynonym(String newSynonym){

        mSynonyms.add(newSynonym);

        // Leaving the empty state makes getCount report the real size (1 after this first add).
        if(isEmpty) isEmpty = false;

        notifyDataSetChanged();
    }

    public List<String> getSynonyms(){
        // Returns the live list, so the caller sees every edit, add and delete made through the
        // rows.
        return mSynonyms;
    }

    //This button switches the listed name of the building and a synonym
    private class SwapButtonOnClickListener implements View.OnClickListener{
        private EditText mName;
        private EditText mSynonym;

        public SwapButtonOnClickListener(EditText name, EditText synonym){
            mName = name;
            mSynonym = synonym;
        }

        @Override
        public void onClick(View v) {
            // Keep the old name before it is overwritten.
            String swap = mName.getText().toString();

            mName.setText(mSynonym.getText().toString());
            mSynonym.setText(swap);

            notifyDataSetChanged();
        }
    }

    private class SynonymEditTextWatcher implements TextWatcher{
        /**
         * Index in the synonym list that this row's edits replace.
         */
        private final int mPosition;

        public SynonymEditTextWatcher(int position){
            mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        //When text is changed, change it in the list of synonyms stored in this object
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a differing value is written back, so text that already matches the list leaves
            // it alone.
            if(!mSynonyms.get(mPosition).equals(s.toString())){
                Log.v("Hegemony.SynonymAdapter", "Synonym at position " + mPosition + " changed from " + mSynonyms.get(mPosition) + " to " + s.toString());
                // Inserting at the position pushes the old value to position+1, and removing it
                // there replaces it in place. For [a,b] at 0 with "x": [x,a,b], then [x,b].
                mSynonyms.add(mPosition, s.toString());
                mSynonyms.remove(mPosition+1);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
