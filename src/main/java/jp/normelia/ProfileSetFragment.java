/*
 * Shows the profile edit form, collects its values and hands the result to the hosting activity.
 * onCreateView inflates and injects the views and looks up an optional city spinner by name;
 * setupViews then attaches the date, prefecture, city and keyboard handlers. Picking a prefecture
 * resets the city list to a hint row and fetches that prefecture's cities over HTTP, while picking
 * a date stores the birthday fields and labels the button. submit copies every input into a
 * ProfileVars, shows the validation message if there is one, and otherwise passes the profile to
 * the listener the host supplied on attach.
 */
package jp.normelia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.normelia.common.adapter.CustomArrayAdapter;
import jp.normelia.common.adapter.KeyValueArrayAdapter;
import jp.normelia.common.dialog.DatePickerDialogFragment;
import jp.normelia.common.dialog.SimpleDialog;
import jp.normelia.common.http.SphListenerEx;
import jp.normelia.common.http.SphRequest;
import jp.normelia.toolbox.ProfileVars;
import jp.normelia.utils.CommonParams;
import jp.normelia.utils.KeyValueData;

import net.appinstant.deai_chat_talk.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * プロフィール編集フラグメント
 */
public class ProfileSetFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Injected by ButterKnife. The fields from here through introEdit are null outside the span
     * between onCreateView and onDestroyView.
     */
    LinearLayout editForm;

    EditText nicknameEdit;
    RadioGroup genderGroup;
    RadioButton genderMaleRadio;
    RadioButton genderFemaleRadio;
    Spinner prefectureSpinner;
    Button birthdayButton;
    EditText codeEdit;
    EditText introEdit;

    /**
     * Holds the hosting activity or context, cast in onAttach and cleared in onDetach. It stays
     * null if the host does not implement the interface.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Used only when citySpinnerId is positive. After each prefecture change, row 0 holds the hint
     * entry with key 0, and any fetched cities follow it.
     */
    private KeyValueArrayAdapter cityAdapter;
    private Spinner citySpinner;
    /**
     * Resource id of an optional city spinner, found by name at runtime. A value of 0 means the
     * layout has no city spinner, and every city step is then skipped.
     */
    private int citySpinnerId = 0;
    private boolean yearMonthOnly = false;
    /**
     * A value of -1 marks a birthday part that has not been picked yet. onDateSet stores the month
     * 1-based.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;

    private Fragment fragment = this;

    private void showDialog(String message) {
        SimpleDialog.newInstance(message).show(getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Must run after injection and after citySpinner is looked up, because the handlers set here
     * use those views.
     */
    private void setupViews() {
        // Moving focus to the form container takes it away from whichever text field had it. That
        // fires the field's KeyboardOff listener, which hides the soft keyboard. Returning false
        // leaves the touch unconsumed.
        editForm.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // タッチ時、入力欄に設定されているフォーカスを除去しIME非表示
                editForm.requestFocus();

                return false;
            }
        });

        birthdayButton.setOnClickListener(new View.OnClickListener() {
            /** (non-Javadoc) @see android.view.View.OnClickListener#onClick(android.view.View) */
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // When no date has been picked yet, the picker opens 25 years before the current
                // year, on month 6, day 15. After a pick, it reopens on the stored values.
                int year = (birthYear == -1) ? cal.get(Calendar.YEAR) - 25 : birthYear;
                int month = (birthMonth == -1) ? 6 : birthMonth;
                int day = (birthDay == -1) ? 15 : birthDay;
                DatePickerDialogFragment.newInstance(fragment, year, month, day).show(getFragmentManager(), "datePicker");
            }
        });

        CustomArrayAdapter adapter = CustomArrayAdapter.create(getActivity(), R.array.join_prefectures, R.layout.spinner_item);
        prefectureSpinner.setAdapter(adapter);

        // The prefecture listener only manages cities, so it is attached only when a city spinner
        // exists.
        if (citySpinnerId > 0) {
            prefectureSpinner.setOnItemSelectedListener(new ChangePrefecture());
            cityAdapter = new KeyValueArrayAdapter(getActivity(), R.layout.spinner_item);
            Log.v("SPF", "mAdapter:" + cityAdapter.toString());
            citySpinner.setAdapter(cityAdapter);
        }

        genderMaleRadio.setChecked(true);

        // setFilters replaces any filters the layout declared, leaving only this length cap on the
        // intro text.
        InputFilter[] filter = { new InputFilter.LengthFilter(CommonParams.getIntroMaxLength()) };
        introEdit.setFilters(filter);

        // nicknameEditのみ
        nicknameEdit.setOnFocusChangeListener(new KeyboardOff());
        // マイコードのみ
        codeEdit.setOnFocusChangeListener(new KeyboardOff());
        // フリーテキストのみ
        introEdit.setOnFocusChangeListener(new KeyboardOff());

        // 生成のみで、どのビューにも設定されていないタッチリスナー
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        && v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                v.onTouchEvent(event);
                return true;
            }
        };
    }

    /**
     * 地区により異なる 市区町村
     */
    private class ChangePrefecture implements AdapterView.OnItemSelectedListener {

        /**
         * Prefers a string resource named profile_set_city_hint when the app defines one.
         * getIdentifier returns 0 when it does not, and the CommonParams default is then used.
         */
        private String getCityHint() {
            String str = CommonParams.getDefaultCityHint();

            Resources res = ProfileSetFragment.this.getResources();
            int id = res.getIdentifier("profile_set_city_hint", "string", ProfileSetFragment.this.getActivity().getPackageName());

            if (id != 0) {
                str = res.getString(id);
            }

            return str;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // 市区町村の一覧をヒントのみに戻し、選択された都道府県の市区町村を取得する
            cityAdapter.clear();
            cityAdapter.add(new KeyValueData(0, getCityHint()));
            cityAdapter.notifyDataSetChanged();
            citySpinner.setSelection(0);

            // Only item ids 1 through 47 start a request. Any other id leaves the city list
            // holding just the hint row.
            if (id >= 1 && id <= 47) {
                HashMap<String, String> params = new HashMap<>();
                // The selected id goes straight into the URL path. No parameters are added to
                // params here.
                String url = "https://service.example/App/MyProfile/" + AppController.getUserKey() + "/Cities/" + String.valueOf(id);

                SphRequest.create(ProfileSetFragment.this.getActivity(), url, params, new SphListenerEx() {
                    @Override
                    public void onError(int statusCode, String message) {
                        // The screen may have been left while the request was out.
                        if (getActivity() == null) return;
                        showDialog(message);
                    }

                    @Override
                    public void onStatusOk(JSONObject response) {
                        if (getActivity() == null) return;
                        try {
                            // Expects a recs array whose items each carry an int key and a string
                            // value. Each item is appended as a city row after the hint, in server
                            // order.
                            JSONArray jsonResult = response.getJSONArray("recs");
                            for (int i = 0, len = jsonResult.length(); i < len; i++) {
                                JSONObject jsonObject = jsonResult.getJSONObject(i);
                                cityAdapter.add(new KeyValueData(jsonObject.getInt("key"), jsonObject.getString("value")));
                            }
                            cityAdapter.notifyDataSetChanged();
                            // Keeps the hint row selected after the list grows.
                            citySpinner.setSelection(0);

                        } catch (Exception e) {
                            // Any parse or type failure is reported like a request error, with
                            // code 920 and a localized message, through the same dialog path.
                            onError(920, getString(R.string.profile_set_not_connect));
                        }
                    }
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * 各種キーボード制御をオフにする
     */
    private class KeyboardOff implements View.OnFocusChangeListener {
        /**
         * Acts only when focus is lost. Gaining focus leaves the keyboard to the system.
         */
        public void onFocusChange(View v, boolean hasFocus) {
            // キーボードを収納する
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void showTermsDialog() {
        listener.showTerms();
    }

    /**
     * Reads values straight from the views and fields, so it must run while the view exists; the
     * injected click binding is what calls it.
     */
    public void submit() {
        ProfileVars vars = new ProfileVars();
        vars.setName(String.valueOf(nicknameEdit.getText()));

        // gender
        String gender = null;
        if (genderMaleRadio.isChecked()) {
            gender = "m";
        } else if (genderFemaleRadio.isChecked()) {
            gender = "f";
        }
        vars.setGender(gender);

        // prefecture, birth
        vars.setPrefectureCode((int) prefectureSpinner.getSelectedItemId());
        // Parts that were never picked are passed as -1; with no date chosen this sends (-1, -1,
        // -1).
        vars.setBirthday(birthYear, birthMonth, birthDay);

        // code
        vars.setCode(String.valueOf(codeEdit.getText()));
        vars.setIntro(String.valueOf(introEdit.getText()));
        if (citySpinnerId > 0) {
            // If the hint row is selected, this yields key 0 and the hint text.
            KeyValueData data = (KeyValueData) citySpinner.getSelectedItem();
            vars.setCityCode(data.getKey());
            vars.setCityName(data.getValue());
        }

        // check validation
        String message = vars.getValidationMessage(citySpinnerId);
        // A non-empty message blocks the save and is shown in a dialog. A null or empty message
        // lets the profile go to the host.
        if (StringUtils.isNotEmpty(message)) {
            // show validation message
            showDialog(message);
            return;
        }

        // pass profile to listener
        listener.saveProfile(vars);
    }

    /**
     * Implemented by the host activity. showTerms answers the terms button, and saveProfile
     * receives a profile that passed validation.
     */
    public interface OnFragmentInteractionListener {
        void showTerms();

        void saveProfile(ProfileVars vars);
    }

    /**
     * Called when activity is attached.
     *
     * @param activity the activity.
     */
    @Override @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Before Android 6.0
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 23 and later the platform also calls onAttach(Context), which sets the
            // listener itself. The version check limits this cast to older releases, which call
            // only this method.
            try {
                listener = (OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                // A host without the interface only produces a log line, and listener stays unset.
                Log.e("SP PSF", activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    /**
     * Called when the fragment is attached to a context. (Android 6.0 later)
     * (Android 6.0からは、こちらをコールすべき）
     *
     * @param context the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Sets the listener on API 23 and later. As in the Activity variant, a failed cast is
            // only logged.
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            Log.e("SP PSF", context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_set, container, false);
        ButterKnife.inject(this, rootView);

        //profileset:年月のみの選択
        yearMonthOnly = "YMD".equals("YM");

        // Looks up the city spinner by name rather than by a compiled id, so layouts without it
        // still inflate. A result of 0 turns off city handling throughout the fragment.
        citySpinnerId = getActivity().getResources().getIdentifier("profile_set_city_spinner", "id",
                getActivity().getPackageName());
        if (citySpinnerId > 0) {
            citySpinner = (Spinner) rootView.findViewById(citySpinnerId);
        }

        setupViews();

        return rootView;
    }

    /**
     * Called when a date is set in the date picker.
     *
     * @param datePicker the date picker.
     * @param year       year.
     * @param month      month.
     * @param day        day.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are 0-based, so adding 1 stores January (0) as 1.
        birthYear = year;
        birthMonth = month + 1;
        String yearMonth;
        // yearMonthOnly chooses between a label with only the year and month and a label that also
        // has the day. Both are written with the Japanese year, month and day characters.
        if (yearMonthOnly) {
            //profileset:年月のみの選択
            birthDay = 1;
            yearMonth = String.format(Locale.JAPANESE, "%d\u5e74 %d\u6708",
                                      birthYear, birthMonth);
        } else {
            birthDay = day;
            yearMonth = String.format(Locale.JAPANESE, "%d\u5e74 %d\u6708 %d\u65e5",
                                      birthYear, birthMonth, birthDay);
        }
        birthDay = day;

        birthdayButton.setText(yearMonth);
        birthdayButton.setTextColor(Color.BLACK);
    }

    /**
     * Detach all views in the layout from this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected view fields so the fragment keeps no views after its view is gone.
        // onCreateView injects fresh ones next time.
        ButterKnife.reset(this);
    }

    /**
     * Called when fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here stops the fragment from keeping a reference to a detached
        // activity.
        listener = null;
    }
}
