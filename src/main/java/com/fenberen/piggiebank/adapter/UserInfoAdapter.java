/*
 * Shows the user's profile as label and value rows, with edited fields gathered into public
 * strings. The constructor fills values in titles order; onBindViewHolder makes rows 2, 3, 5 and 6
 * editable and the rest read-only, and row 4 opens ChooseCountryActivity for result code 15, with
 * setCountryCode writing the pick back into values. Each holder's text watchers copy edits by its
 * current position into lastName, firstName, telephone, email and values, and address edits into
 * address and mUserInfo.address_1. The caller reads these public fields to collect the form.
 */
package com.fenberen.piggiebank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.objects.UserInfoObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.ChooseCountryActivity;

import java.util.ArrayList;

/**
 * Shows eight fixed rows, or none without user info. titles[position] and values.get(position)
 * share one order: row 4 is the country picker and row 7 is the address.
 */
public class UserInfoAdapter extends NMAdapter<NMViewHolder> {
    /**
     * Its order must match the order the constructor adds to values.
     */
    private static final int[] titles = new int[]{R.string.pb_account, R.string.referral_code_user, R.string.last_name, R.string.first_name
            , R.string.country_code, R.string.telephone, R.string.email, R.string.address};
    private UserInfoObj.UserInfo mUserInfo;
    /**
     * Filled by the holders' text watchers and read by the caller; each stays null until its row's
     * text is set.
     */
    public String lastName, firstName, telephone, email, address;

    private ArrayList<String> values;
    private Context mContext;

    public UserInfoAdapter(Context context, UserInfoObj.UserInfo userInfo) {
        values = new ArrayList<>();
        mContext = context;

        // With null userInfo, values stays empty and mUserInfo null, so no rows show.
        if (userInfo != null && values != null) {
            mUserInfo = userInfo;

            values.add(userInfo.username);
            values.add(userInfo.referral_code);
            values.add(userInfo.last_name);
            values.add(userInfo.first_name);
            // An empty prefix gives "+852" and an empty country "Hong Kong"; prefix "44" with
            // country "United Kingdom" gives "+44  United Kingdom", with two spaces.
            values.add("+" + (TextUtils.isEmpty(userInfo.country_prefix) ? "852" : userInfo.country_prefix)
                    + "  " + (TextUtils.isEmpty(userInfo.country) ? "Hong Kong" : userInfo.country));
            values.add(userInfo.cellphone);
            values.add(userInfo.email);
            // Row 7 keeps an empty value; the address itself goes into etAddress from
            // mUserInfo.address_1.
            values.add("");
        }
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, parent, R.layout.item_user_info);
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Rows 0, 1, 4 and 7 are read-only; the others can take focus and be edited.
        boolean focusable = position != 0 && position != 1 && position != 4 && position != 7;
        viewHolder.etValue.setFocusable(focusable);
        viewHolder.etValue.setFocusableInTouchMode(focusable);

        boolean direction = position == 4;
        viewHolder.ivDirection.setVisibility(direction ? View.VISIBLE : View.GONE);
        viewHolder.tvTitle.setText(mContext.getString(titles[position]));

        // Both views get the text, and visibility picks the one shown. setText also fires the
        // etValue watcher, so binding an editable row copies its value into the matching public
        // field without any edit.
        viewHolder.etValue.setText(values.get(position));
        viewHolder.tvValue.setText(values.get(position));
        viewHolder.etValue.setVisibility(focusable ? View.VISIBLE : View.GONE);
        viewHolder.tvValue.setVisibility(focusable ? View.GONE : View.VISIBLE);
        viewHolder.vLayoutAddress.setVisibility(position == 7 ? View.VISIBLE : View.GONE);
        // The divider is hidden only on the last row.
        viewHolder.line.setVisibility(position == 7 ? View.GONE : View.VISIBLE);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is checked at click time; rows other than the country row do
                // nothing.
                if (viewHolder.getAdapterPosition() == 4) {
                    Intent intent = new Intent(mContext, ChooseCountryActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 15);
                }
            }
        });
        if (position == 7 && mUserInfo != null)
            viewHolder.etAddress.setText(mUserInfo.address_1);
        // The gray view shows only on the referral code row.
        viewHolder.tvGray.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the country row text and rebinds every row, which restores each etValue from
     * values.
     */
    public void setCountryCode(String countryCode) {
        if (values != null) {
            values.set(4, countryCode);
            this.notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        // titles.length rows once user info is given; none without it, as values is then empty.
        return values.size();
    }

    class ViewHolder extends NMViewHolder {
        private TextView tvTitle, tvValue, tvGray;
        private EditText etValue, etAddress;
        private ImageView ivDirection;
        private View vLayoutAddress, line;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> mAdapter, ViewGroup parent, int layoutId) {
            super(mAdapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvTitle = itemView.findViewById(R.id.tv_title);
            etValue = itemView.findViewById(R.id.et_value);
            ivDirection = itemView.findViewById(R.id.iv_direction);
            tvValue = itemView.findViewById(R.id.tv_value);
            etAddress = itemView.findViewById(R.id.et_address);
            vLayoutAddress = itemView.findViewById(R.id.layout_address);
            line = itemView.findViewById(R.id.line);
            tvGray = itemView.findViewById(R.id.tv_bg_gray);
            // Seeds the matching field from etValue by the position the holder has when initUI
            // runs.
            switch (getAdapterPosition()) {
                case 2:
                    lastName = etValue.getText().toString();
                    break;
                case 3:
                    firstName = etValue.getText().toString();
                    break;
                case 5:
                    telephone = etValue.getText().toString();
                    break;
                case 6:
                    email = etValue.getText().toString();
                    break;
                default:
                    break;
            }
            // Seeded by the first holder only, so a holder made later does not wipe an edited address.
            if (address == null)
                address = etAddress.getText().toString();
            etValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits are routed by the holder's current position because a holder is reused
                    // across rows.
                    switch (getAdapterPosition()) {
                        case 2:
                            lastName = etValue.getText().toString();
                            break;
                        case 3:
                            firstName = etValue.getText().toString();
                            break;
                        case 5:
                            telephone = etValue.getText().toString();
                            break;
                        case 6:
                            email = etValue.getText().toString();
                            break;
                        default:
                            break;
                    }
                    // The edit is kept in values too, so a rebind (a country pick or a scroll) shows it again.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        values.set(getAdapterPosition(), etValue.getText().toString());
                }
            });
            etAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every holder updates address, but only row 7 shows etAddress. The edit is
                    // kept in mUserInfo too, which row 7 is bound from.
                    address = etAddress.getText().toString();
                    if (mUserInfo != null)
                        mUserInfo.address_1 = address;
                }
            });
        }
    }
}
