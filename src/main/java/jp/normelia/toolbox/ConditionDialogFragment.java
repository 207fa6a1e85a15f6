/*
 * A DialogFragment that reads SearchConditionData in onCreateView and fills a gender radio group
 * and four spinners from it. saveCondition reads those same widgets back into a new
 * SearchConditionData and saves it. The widgets are held in fields between the two calls, so
 * saveCondition works only after onCreateView has run. The submit button just calls the listener
 * from setSubmitListener, which must be set before the view is built; the fragment does not save
 * on its own.
 */
package jp.normelia.toolbox;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.appinstant.deai_chat_talk.R;

/**
 * Search condition dialog: gender (any/m/f), prefecture (any or one), age from and to, and order.
 * It opens on the saved conditions; saveCondition stores the picks.
 */
public class ConditionDialogFragment extends DialogFragment {
    /**
     * Both bounds are included, giving 82 entries: "18" at position 0 through "99" at position 81.
     */
    private static final int AGE_MIN = 18;
    private static final int AGE_MAX = 99;
    private View.OnClickListener submitListener;
    private RadioGroup genderGroup;
    private Spinner prefectureSpinner;
    private Spinner ageFromSpinner;
    private Spinner ageToSpinner;
    private Spinner orderSpinner;

    public static ConditionDialogFragment newInstance() {
        return new ConditionDialogFragment();
    }

    public void setSubmitListener(View.OnClickListener listener) {
        submitListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_condition, container, false);
        getDialog().setTitle(R.string.condition_title);
        SearchConditionData data = new SearchConditionData(getActivity());

        genderGroup = (RadioGroup) view.findViewById(R.id.condition_gender_group);
        // An empty or unknown gender checks the any button. This matches the "" that saveCondition
        // writes for any.
        switch (data.getGender()) {
            case "m":
                genderGroup.check(R.id.condition_gender_m);
                break;
            case "f":
                genderGroup.check(R.id.condition_gender_f);
                break;
            default:
                genderGroup.check(R.id.condition_gender_any);
                break;
        }

        // Position 0 of join_prefectures is its hint; here it means any prefecture.
        List<String> prefectures = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.join_prefectures)));
        prefectures.set(0, getString(R.string.condition_any));
        prefectureSpinner = (Spinner) view.findViewById(R.id.condition_prefecture_spinner);
        prefectureSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, prefectures));
        // The saved prefecture is a position in this list, so "0" selects the any entry.
        // Integer.parseInt throws on a value that is not a number.
        prefectureSpinner.setSelection(Integer.parseInt(data.getPrefecture()));

        List<String> ages = new ArrayList<>();
        for (int age = AGE_MIN; age <= AGE_MAX; age++) {
            ages.add(String.valueOf(age));
        }
        ageFromSpinner = (Spinner) view.findViewById(R.id.condition_age_from_spinner);
        ageFromSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, ages));
        // Ages are matched as strings. For example, a saved "25" selects position 7, since 25 - 18
        // = 7.
        ageFromSpinner.setSelection(ages.indexOf(data.getAgeS()));
        ageToSpinner = (Spinner) view.findViewById(R.id.condition_age_to_spinner);
        ageToSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, ages));
        ageToSpinner.setSelection(ages.indexOf(data.getAgeE()));

        orderSpinner = (Spinner) view.findViewById(R.id.condition_order_spinner);
        orderSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item,
                getResources().getStringArray(R.array.condition_orders_labels)));
        // The order is stored as a position in the label array and is restored through parseInt,
        // just like the prefecture.
        orderSpinner.setSelection(Integer.parseInt(data.getOrder()));

        view.findViewById(R.id.condition_submit_button).setOnClickListener(submitListener);
        return view;
    }

    // store the picks as the search conditions
    public void saveCondition() {
        SearchConditionData data = new SearchConditionData(getActivity());
        int checked = genderGroup.getCheckedRadioButtonId();
        // A checked id that is neither m nor f, including -1 when nothing is checked, is stored as
        // "", which means any gender.
        data.setGender(checked == R.id.condition_gender_m ? "m" : checked == R.id.condition_gender_f ? "f" : "");
        // Prefecture and order are stored as positions, but ages as the text shown. Age 30 is
        // saved as "30", not as its position 12.
        data.setPrefecture(String.valueOf(prefectureSpinner.getSelectedItemPosition()));
        data.setAgeS((String) ageFromSpinner.getSelectedItem());
        data.setAgeE((String) ageToSpinner.getSelectedItem());
        data.setOrder(String.valueOf(orderSpinner.getSelectedItemPosition()));
        data.saveConditions();
    }
}
