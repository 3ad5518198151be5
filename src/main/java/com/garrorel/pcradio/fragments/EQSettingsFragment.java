/*
 * Drives an equalizer screen with ten band sliders, a preamp slider, equalizer and compressor
 * switches and a spinner of named presets. Every control writes its value to the "PCRadio" shared
 * preferences and forwards it at once to AudioEffectsController, and setupViews restores the
 * controls from those same keys, so the preferences hold the state between visits. Choosing a
 * preset moves the band sliders, whose listener then stores and applies each band, while moving a
 * slider by hand switches the spinner back to its first entry. onInitView must run first, since
 * every listener uses the prefs field it sets.
 */
package com.garrorel.pcradio.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import base.BaseFragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.garrorel.pcradio.data.EQPreset;
import com.garrorel.pcradio.service.AudioEffectsController;
import com.garrorel.pcradip.R;

import java.util.ArrayList;
import java.util.List;

public class EQSettingsFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new EQSettingsFragment();
    }

    @BindView(R.id.spEQPresets) Spinner spEQPresets;
    /**
     * List order is band order: element b is the slider for band b in loadBandProgress and
     * applyPreset, while bandListener instead reads the band from each slider's tag.
     */
    @BindViews({
            R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4,
            R.id.seekBar5, R.id.seekBar6, R.id.seekBar7, R.id.seekBar8,
            R.id.seekBar9, R.id.seekBar10 }) List<SeekBar> sbEqualizer;
    @BindView(R.id.sbPreamp) SeekBar sbPreamp;
    @BindView(R.id.cbEqualizer) CheckBox cbEqualizer;
    @BindView(R.id.cbCompressor) CheckBox cbCompressor;

    SharedPreferences prefs;
    /**
     * Position in this list equals spinner position, and position 0 is the manual entry whose
     * values are never applied.
     */
    ArrayList<EQPreset> presets = new ArrayList<>();

    private void setupViews() {
        ButterKnife.apply(sbEqualizer, new ButterKnife.Action<SeekBar>() {
            @Override
            public void apply(@NonNull SeekBar view, int index) {
                view.setOnSeekBarChangeListener(bandListener);
            }
        });

        // Band sliders get their listener before their progress is restored, so restoring can also
        // re-save and re-apply the stored gains.
        loadBandProgress();

        cbEqualizer.setChecked(prefs.getBoolean("pref_eq_enabled", false));
        cbCompressor.setChecked(prefs.getBoolean("pref_compressor_enabled", false));

        // The preamp is stored as a float and shown at a scale of 100, so a stored 0.5 becomes
        // progress 50; it is set before the listener is attached, so this restore is not sent
        // back.
        sbPreamp.setProgress((int)(prefs.getFloat("pref_eq_preamp", 0f) * 100));
        sbPreamp.setOnSeekBarChangeListener(preampListener);

        loadPresets();
    }

    private void loadPresets() {

        // The first entry, with all gains at zero, stands for hand-made settings; selecting it
        // stores the position but leaves the sliders as they are.
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_manual), new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));

        // Each gain array has ten values, one per band slider, on the same scale as the stored
        // band gains.
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_flat), new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_acoustic), new float[] { 0.18f, 0.18f, 0.11f, 0.01f, 0.08f, 0.05f, 0.13f, 0.17f, 0.16f, 0.07f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_bass_boost), new float[] { 0.24f, 0.17f, 0.1f, 0.06f, 0, 0, 0, 0, 0, 0 }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_bass_reduce), new float[] { -0.22f, -0.18f, -0.12f, -0.07f, 0, 0, 0, 0, 0, 0 }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_classical), new float[] { 0.19f, 0.15f, 0.08f, 0.07f, -0.08f, -0.06f, 0, 0.09f, 0.12f, 0.14f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_dance), new float[] { 0.13f, 0.29f, 0.2f, 0.01f, 0.08f, 0.12f, 0.2f, 0.13f, 0.06f, 0 }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_deep), new float[] { 0.19f, 0.15f, 0.06f, 0.01f, 0.17f, 0.09f, 0.03f, -0.1f, -0.19f, -0.21f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_electronic), new float[] { 0.13f, 0.15f, 0.06f, -0.04f, -0.13f, 0.09f, 0, 0.04f, 0.15f, 0.19f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_hiphop), new float[] { 0.19f, 0.17f, 0.03f, 0.09f, -0.09f, -0.09f, 0.06f, -0.06f, 0.08f, 0.17f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_jazz), new float[] { 0.16f, 0.11f, 0.02f, 0.08f, -0.06f, -0.07f, 0, 0.05f, 0.1f, 0.16f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_latin), new float[] { 0.21f, 0.11f, 0, 0.03f, -0.06f, -0.07f, -0.06f, 0, 0.1f, 0.16f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_loudness), new float[] { 0.27f, 0.23f, 0, 0, -0.12f, 0, -0.06f, -0.25f, 0.25f, 0.04f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_lounge), new float[] { -0.18f, -0.09f, 0, 0.04f, 0.17f, 0.1f, 0, -0.09f, 0.09f, 0.04f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_piano), new float[] { 0.12f, 0.06f, 0, 0.07f, 0.11f, 0.05f, 0.12f, 0.15f, 0.08f, 0.14f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_pop), new float[] { -0.1f, -0.06f, 0, 0.07f, 0.15f, 0.17f, 0.08f, 0, -0.06f, -0.1f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_rnb), new float[] { 0.09f, 0.3f, 0.23f, 0.04f, -0.09f, -0.06f, 0.06f, 0.1f, 0.12f, 0.15f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_rock), new float[] { 0.21f, 0.18f, 0.13f, 0.04f, -0.03f, -0.09f, 0, 0.07f, 0.15f, 0.23f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_treble_booster), new float[] { 0, 0, 0, 0, 0, 0.05f, 0.12f, 0.18f, 0.22f, 0.26f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_treble_reduce), new float[] { 0, 0, 0, 0, 0, -0.05f, -0.12f, -0.18f, -0.22f, -0.26f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_vocal_booster), new float[] { -0.07f, -0.13f, -0.16f, 0.03f, 0.15f, 0.19f, 0.12f, 0.03f, -0.02f, -0.08f }));

        PresetAdapter adapter = new PresetAdapter(getActivity(), presets);
        spEQPresets.setAdapter(adapter);
        // Restores the last chosen preset; when the spinner reports this selection, a position
        // above 0 re-applies that preset over the band values just loaded.
        spEQPresets.setSelection(prefs.getInt("pref_selected_eq", 0));
    }

    SeekBar.OnSeekBarChangeListener bandListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Each band slider's tag must be a string holding its band number; any other tag makes
            // the cast or parseInt throw.
            final int index = Integer.parseInt((String)seekBar.getTag());

            // Maps progress to gain: progress 50 gives 0, 75 gives 0.5 and 0 gives -1, the inverse
            // of the mapping in loadBandProgress.
            float value = progress / 50.0f - 1.0f;

            prefs.edit().putFloat("pref_eq_param_" + index, value).apply();
            setBandGain(index, value);

            // Preset changes also arrive here with fromUser false, so only a hand-made change
            // marks the settings as manual; passing false to setSelection skips the animation.
            if (fromUser) {
                // reset preset
                spEQPresets.setSelection(0, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    SeekBar.OnSeekBarChangeListener preampListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 35 stores a preamp of 0.35 under the same key setupViews reads.
            float value = progress / 100.0f;
            prefs.edit().putFloat("pref_eq_preamp", value).apply();
            setPreamp(value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setTitle(R.string.equalizer);

        // Opens the private preferences file that every handler writes to; it must exist before
        // setupViews, which reads from it straight away.
        prefs = getActivity().getSharedPreferences("PCRadio", Context.MODE_PRIVATE);

        setupViews();
    }

    @Override
    protected void onPostInit(Bundle savedInstanceState) {
    }


    @Override
    protected void onResumeFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eq_settings;
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    public void setPreamp(float value) {
        // band index -1 addresses the preamp
        AudioEffectsController.setEqParam(getActivity(), -1, value);
    }

    public void setEqualizerEnabled(boolean enabled) {
        AudioEffectsController.setEqualizerEnabled(getActivity(), enabled);
    }

    public void setCompressorEnabled(boolean enabled) {
        AudioEffectsController.setCompressorEnabled(getActivity(), enabled);
    }

    public void setBandGain(int band, float dB) {
        AudioEffectsController.setEqParam(getActivity(), band, dB);
    }

    public void loadBandProgress() {
        // Fixed at ten bands to match the slider list; a missing key gives gain 0, which shows as
        // progress 50.
        for (int b = 0; b < 10; b++) {
            sbEqualizer.get(b).setProgress((int)(prefs.getFloat("pref_eq_param_" + b, 0f) * 50 + 50));
        }
    }

    public void applyPreset(EQPreset preset) {
        // Each progress change goes through bandListener with fromUser false, which stores and
        // applies the band without resetting the spinner.
        for (int b = 0; b < preset.preset.length; b++) {
            // Preset values are scaled by 50 and offset by 50, so 0.18 becomes 59. The preset
            // array must not be longer than the ten bars.
            sbEqualizer.get(b).setProgress((int)(preset.preset[b] * 50 + 50));
        }
    }

    @OnCheckedChanged(R.id.cbCompressor)
    public void onCompressorChecked(CompoundButton button, boolean checked) {
        prefs.edit().putBoolean("pref_compressor_enabled", checked).apply();
        setCompressorEnabled(checked);
    }

    @OnCheckedChanged(R.id.cbEqualizer)
    public void onEqualizerChecked(CompoundButton button, boolean checked) {
        prefs.edit().putBoolean("pref_eq_enabled", checked).apply();
        setEqualizerEnabled(checked);
    }

    @OnClick(R.id.btnNextPreset)
    public void onNextPresetClick() {
        // Steps forward through the presets and wraps from the last one to position 1, so the
        // manual entry is skipped.
        if ((spEQPresets.getSelectedItemPosition() == spEQPresets.getCount() - 1)) {
            spEQPresets.setSelection(1);
        } else {
            spEQPresets.setSelection(spEQPresets.getSelectedItemPosition() + 1);
        }
    }

    @OnClick(R.id.btnPrevPreset)
    public void onPrevPresetClick() {
        // Going back from position 1, or from the manual entry at 0, wraps to the last preset.
        if ((spEQPresets.getSelectedItemPosition() <= 1)) {
            spEQPresets.setSelection(spEQPresets.getCount() - 1);
        } else {
            spEQPresets.setSelection(spEQPresets.getSelectedItemPosition() - 1);
        }
    }

    @OnItemSelected(R.id.spEQPresets)
    public void eqItemSelected(Spinner spinner, int selectedPosition) {
        // The position is saved even for the manual entry, so reopening the screen keeps the
        // hand-made band values.
        prefs.edit().putInt("pref_selected_eq", selectedPosition).apply();

        if (selectedPosition > 0)
            applyPreset(presets.get(selectedPosition));
    }

    @OnClick(R.id.btnResetEQ)
    public void btnResetEQClick() {
        // Reset chooses the flat preset, whose zero gains correspond to progress 50 on each band;
        // the preamp and compressor changes go through their own listeners, which save and apply
        // them, while the equalizer switch is left alone.
        spEQPresets.setSelection(1);
        sbPreamp.setProgress(0);
        cbCompressor.setChecked(false);
    }

    private class PresetAdapter extends ArrayAdapter<EQPreset> {

        LayoutInflater inflater;

        public PresetAdapter(Context context, List<EQPreset> objects) {
            super(context, 0, objects);
            // The zero resource id is never used to build rows, because both view methods inflate
            // their own row layout.
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is and only its title is replaced; a new row is inflated
            // without a parent.
            if (convertView==null) {
                convertView = inflater.inflate(R.layout.list_item_preset, null);
            }
            EQPreset preset = getItem(position);

            ((TextView)convertView.findViewById(R.id.tvTitle)).setText(preset.title);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the same row layout and title as the drop-down list.
            if (convertView==null) {
                convertView = inflater.inflate(R.layout.list_item_preset, null);
            }
            EQPreset preset = getItem(position);

            ((TextView)convertView.findViewById(R.id.tvTitle)).setText(preset.title);

            return convertView;
        }
    }
}
