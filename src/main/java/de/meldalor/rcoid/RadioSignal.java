/*
 * Holds one radio code string with its repeat count and gap. It can also hold the generator
 * settings (protocol, address, channel, switch state, dim value) that produced the code, so the
 * generator dialog can reopen with them. showGeneratDlg builds a dialog whose protocol spinner
 * picks one of five panels through showMetaProtocolLayout. Widget listeners write straight into
 * the meta fields and clear metaDataAvalible on each change. getRadioRawCode turns the meta fields
 * into a comma-separated number list, which Insert copies into the caller's EditTexts and Test
 * send passes to NetworkDevice.sendHttpRequest as an rf? query. writeToStream and the stream
 * constructor share one field order, and the meta block is written and read only when
 * metaDataAvalible is true.
 */
package de.meldalor.rcoid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One instance is edited in place by the generator dialog: its listeners are anonymous inner
 * classes that write this object's fields directly, so the Cancel button has to copy values back
 * from a snapshot rather than discard a working copy.
 */
class RadioSignal {
    /**
     * Protocol ids stored in meta_protocol_i and written by writeToStream. They are only compared
     * for equality in switches and findProtocolIndex, so changing a value changes how saved
     * signals are read back. None of them is 0, which the stream constructor uses to detect a
     * missing protocol.
     */
    private static final int INTERTECHNO_LF = 0x0064;
    private static final int INTERTECHNO = 0x00c8;
    private static final int INTERTECHNO_BELL = 0x012c;
    private static final int HEITECH = 0x0190;
    private static final int EV1527 = 0x0384;

    /**
     * The code string that getParam sends. It is set by setCode and by the copy and stream
     * constructors; the int constructor leaves it null.
     */
    private String code;
    /**
     * Appended to the rf? query only when non-zero. setSpinnerSelection resets both to
     * per-protocol defaults when the protocol changes, and the dialog's Cancel button restores
     * them.
     */
    public int repeats;
    public int gap;
    /**
     * Set true only by the dialog's Insert button. setCode, any widget change in the dialog and a
     * protocol change set it false. It decides whether writeToStream saves the meta block and
     * which label the caller's generate button gets.
     */
    public boolean metaDataAvalible;

    /**
     * Selects the branch in showMetaProtocolLayout and getRadioRawCode. A value outside the five
     * ids matches no case, so no panel is shown and getRadioRawCode returns an empty string.
     */
    private int meta_protocol_i;
    /**
     * Shared by all protocols at different widths: 26 bits for the teachable Intertechno, 20 for
     * EV1527, 5 for HeiTech and 4 for Intertechno and the bell. Spinner editors replace only their
     * low bits and keep the rest up to bit 25; the 26-bit text field replaces the whole value.
     */
    private int meta_Adr;          //26Bit Adresse
    private boolean meta_swOrDim;  //schalten oder dimmen
    private boolean meta_singleOrGroup;
    /**
     * Only the low 4 bits are read, except by HeiTech, which reads 5. Spinner edits replace just
     * those bits.
     */
    private int meta_channel;      //4Bit oder 5Bit
    private boolean meta_onoff;
    /**
     * Position in the dim-value spinner. getRadioRawCode sends its low 4 bits only when
     * meta_swOrDim is true.
     */
    private int meta_value;

    /**
     * Two parallel rows: row 0 holds the protocol ids and row 1 the matching string resources
     * shown in the spinner, so spinner position i maps to protocolArray[0][i]. A new protocol
     * needs an entry in both rows plus a case in each switch.
     */
    private int[][] protocolArray = {
            {INTERTECHNO_LF, INTERTECHNO, INTERTECHNO_BELL, HEITECH, EV1527},
            {R.string.intertechnoTeachable, R.string.intertechno, R.string.intertechnoBell, R.string.ELROHeiTech, R.string.ev1527},
    };

    /**
     * Starts as the teachable Intertechno with gap 10000 and 9 repeats, the same values
     * setSpinnerSelection gives INTERTECHNO_LF. code stays null, so setCode must run before
     * getParam, which calls code.equals.
     */
    RadioSignal(int adr) {
        meta_Adr = adr;

        repeats = 9;
        gap = 10000;
        meta_onoff = true;
        metaDataAvalible = false;
        meta_protocol_i = INTERTECHNO_LF;
    }

    /**
     * Field-by-field copy that showGeneratDlg uses for its Cancel snapshot. A new field must be
     * added here, in the Cancel handler, in writeToStream and in the stream constructor, or it
     * will not be restored or saved.
     */
    RadioSignal(RadioSignal cpRadio) {
        code = cpRadio.code;
        repeats = cpRadio.repeats;
        gap = cpRadio.gap;
        metaDataAvalible = cpRadio.metaDataAvalible;
        meta_protocol_i = cpRadio.meta_protocol_i;
        meta_Adr = cpRadio.meta_Adr;
        meta_swOrDim = cpRadio.meta_swOrDim;
        meta_singleOrGroup = cpRadio.meta_singleOrGroup;
        meta_channel = cpRadio.meta_channel;
        meta_onoff = cpRadio.meta_onoff;
        meta_value = cpRadio.meta_value;
    }

    /**
     * Reads the layout written by writeToStream. When the flag is false the other meta fields keep
     * their Java defaults (0 or false), and the protocol is the teachable Intertechno, as for a new
     * signal.
     */
    RadioSignal(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Set first so that when no meta block follows, the protocol is not left at 0, which
        // matches no case in showMetaProtocolLayout.
        meta_protocol_i = INTERTECHNO_LF;
        // The reads must follow writeToStream exactly: an object, two ints, a boolean, then the
        // meta block only when that boolean is true. Changing one method without the other shifts
        // every later read.
        code = (String) in.readObject();
        repeats = in.readInt();
        gap = in.readInt();
        metaDataAvalible = in.readBoolean();
        if (metaDataAvalible) {
            meta_protocol_i = in.readInt();
            // 0 matches none of the five ids; without this mapping the dialog would show no panel
            // and getRadioRawCode would produce an empty string.
            if(meta_protocol_i == 0)   //kein Protokoll gespeichert -> Intertechno lernfähig
                meta_protocol_i = INTERTECHNO_LF;

            meta_Adr = in.readInt();
            meta_swOrDim = in.readBoolean();
            meta_singleOrGroup = in.readBoolean();
            meta_channel = in.readInt();
            meta_onoff = in.readBoolean();
            meta_value = in.readInt();
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * A code set directly no longer matches the stored generator settings, so the flag is cleared
     * and writeToStream then omits the meta block.
     */
    public void setCode(String newCode) {
        code = newCode;
        metaDataAvalible = false;
    }

    /**
     * Builds the query used for sending. With code "abc", 9 repeats and gap 10000 it returns
     * "rf?code=abc&repeats=9&gap=10000". A zero repeats or gap drops that part, and an empty code
     * returns an empty string instead of a query.
     */
    public String getParam(){
        String rfParam;
        if (!code.equals("")) {
            rfParam = "rf?code=" + code;
            if (repeats != 0)
                rfParam += "&repeats=" + Integer.toString(repeats);
            if (gap != 0)
                rfParam += "&gap=" + Integer.toString(gap);
            return rfParam;
        }
        return "";
    }

    /**
     * Opens the generator dialog for this signal. The three EditTexts receive the result on
     * Insert, a non-null networkDevice enables the test-send button, and buttonGenerate's label is
     * set on dismiss from metaDataAvalible. While the dialog is open, edits go straight into this
     * object's fields.
     */
    public void showGeneratDlg(final EditText etRfCode, final EditText etRfRepeats, final EditText etRfGap, final MainActivity context, final NetworkDevice networkDevice, final Button buttonGenerate) {
        Button testsend;
        Button insert;
        Button cancel;
        final Spinner spinner_RF_Protocol;
        // Snapshot of all fields taken before the dialog edits them. Cancel restores the meta
        // fields, repeats and gap from it.
        final RadioSignal radioSignalBackup = new RadioSignal(this);
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, which is why the icon is set up
        // before the content.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.send);
        dialog.setContentView(R.layout.dlg_generate_radio);
        dialog.setTitle(R.string.radiocode);

        spinner_RF_Protocol = (Spinner) dialog.findViewById(R.id.spinner_RF_Protocol);
        insert = (Button) dialog.findViewById(R.id.button_insert);
        cancel = (Button) dialog.findViewById(R.id.button_cancle);
        testsend = (Button) dialog.findViewById(R.id.button_testsend);

        // Shows the panel for the stored protocol before the spinner is filled. The spinner's
        // listener calls it again on each selection.
        showMetaProtocolLayout(context, dialog);
        ArrayAdapter<String> spinnerArrayAdapter_RF_Protocol = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // Entries are added in protocolArray order, so a spinner position matches the same column
        // in row 0.
        for (int i = 0; i < protocolArray[1].length; i++) {
            spinnerArrayAdapter_RF_Protocol.add(context.getString(protocolArray[1][i]));
        }
        spinnerArrayAdapter_RF_Protocol.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner_RF_Protocol.setAdapter(spinnerArrayAdapter_RF_Protocol);
        // Preselects the stored protocol so the spinner agrees with the panel already shown.
        spinner_RF_Protocol.setSelection(findProtocolIndex(meta_protocol_i));
        spinner_RF_Protocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // setSpinnerSelection changes fields only when the chosen protocol differs, so the
                // callback for the entry already selected does not reset gap, repeats or the flag.
                // The panel is rebuilt either way.
                setSpinnerSelection(i);
                showMetaProtocolLayout(context, dialog);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies back everything the dialog can change; the dialog does not touch code, so
                // code is not restored. dismiss then runs the dismiss listener, which labels the
                // caller's button from the restored flag.
                metaDataAvalible = radioSignalBackup.metaDataAvalible;
                meta_protocol_i = radioSignalBackup.meta_protocol_i;
                meta_Adr = radioSignalBackup.meta_Adr;
                meta_swOrDim = radioSignalBackup.meta_swOrDim;
                meta_singleOrGroup = radioSignalBackup.meta_singleOrGroup;
                meta_channel = radioSignalBackup.meta_channel;
                meta_onoff = radioSignalBackup.meta_onoff;
                meta_value = radioSignalBackup.meta_value;
                repeats = radioSignalBackup.repeats;
                gap = radioSignalBackup.gap;
                dialog.dismiss();
            }
        });
        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the generated code and the current repeat count and gap into the caller's
                // fields; this object's code field is not changed here.
                etRfCode.setText(getRadioRawCode());
                etRfRepeats.setText(Integer.toString(repeats));
                etRfGap.setText(Integer.toString(gap));

                // Marks the meta fields as describing the inserted code. The dismiss listener and
                // writeToStream both read this flag.
                metaDataAvalible = true;
                myApplication.logD("metaData true");
                dialog.dismiss();
            }
        });

        // Test send is offered only when there is a device to send to; otherwise the button is
        // removed from the layout.
        if (networkDevice != null) {
            testsend.setVisibility(View.VISIBLE);
            testsend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the same query as getParam, but from the code generated from the
                    // current settings rather than the stored code, so settings can be tried
                    // before Insert. It does not change metaDataAvalible.
                    String rfParam = "rf?code=" + getRadioRawCode();
                    if(repeats != 0)
                        rfParam += "&repeats=" + Integer.toString(repeats);
                    if (gap != 0)
                        rfParam += "&gap=" + Integer.toString(gap);
                    networkDevice.sendHttpRequest(context.irdaServiceThreat, rfParam);
                }
            });
        }else testsend.setVisibility(View.GONE);
        
        // Runs after each dismissal, including Insert and Cancel, and labels the caller's button
        // from the flag as those handlers left it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (metaDataAvalible) {
                    buttonGenerate.setText(R.string.edit);
                }else{
                    buttonGenerate.setText(R.string.generate);
                }
            }
        });
        // Handles cancelling through the dialog's own cancel path. Unlike the Cancel button, this
        // path restores no fields, so edits made before cancelling stay on this object.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (metaDataAvalible) {
                    buttonGenerate.setText(R.string.edit);
                }else{
                    buttonGenerate.setText(R.string.generate);
                }
            }
        });


        dialog.show();
    }

    /**
     * Dispatches to the panel builder for meta_protocol_i. Each builder hides the other four
     * panels, loads its widgets from the meta fields and attaches listeners, so calling this again
     * after a protocol change rebinds the newly shown panel.
     */
    private void showMetaProtocolLayout(MainActivity context, Dialog dialog) {
        switch (meta_protocol_i) {
            case INTERTECHNO_LF:
                showITLFLayout(context, dialog);
                break;
            case INTERTECHNO:
                showITLayout(context, dialog);
                break;
            case INTERTECHNO_BELL:
                showITBellLayout(context, dialog);
                break;
            case HEITECH:
                showHeiTechLayout(context, dialog);
                break;
            case EV1527:
                showEV1527Layout(context, dialog);
                break;
        }
    }

    /**
     * Maps spinner position i to a protocol id. When the id changes, it loads that protocol's
     * default gap and repeat count and clears the flag; choosing the HeiTech entry (position 3),
     * for example, sets gap 9500 and repeats 9. The dialog's Cancel button undoes this through its
     * snapshot.
     */
    private void setSpinnerSelection(int i) {
        myApplication.logD("onItemSelected");
        if (meta_protocol_i != protocolArray[0][i]) {
            meta_protocol_i = protocolArray[0][i];
            switch (meta_protocol_i) {
                case INTERTECHNO_LF:
                    gap = 10000;
                    repeats = 9;
                    break;
                case INTERTECHNO:
                    gap = 11000;
                    repeats = 9;
                    break;
                case INTERTECHNO_BELL:
                    gap = 11000;
                    repeats = 9;
                    break;
                case HEITECH:
                    gap = 9500;
                    repeats = 9;
                    break;
                case EV1527:
                    gap = 12400;
                    repeats = 9;
                    break;
            }
            // After a protocol switch the meta fields no longer match any inserted code.
            metaDataAvalible = false;
        }
    }

    /**
     * Returns the spinner position whose column holds the given value in either row, or -1 when
     * none does. For INTERTECHNO_LF it returns 0, because row 0 is checked first at each position.
     */
    private int findProtocolIndex(int meta_protocol_i) {
        for (int i = 0; i < protocolArray[0].length; i++) {
            if ((protocolArray[0][i] == meta_protocol_i) || (protocolArray[1][i] == meta_protocol_i) )
                return i;
        }

        return -1;
    }

    /**
     * Builds the teachable Intertechno panel. It has a 26-bit hex address with a random button,
     * switch/dim and single/group toggles, and a 16-entry channel spinner. It also shows either an
     * on/off switch or a dim-value spinner, depending on meta_swOrDim.
     */
    private void showITLFLayout(final MainActivity context, final Dialog dialog) {
        ConstraintLayout layout_itlf;
        ConstraintLayout layout_it;
        ConstraintLayout layout_ev1527;
        ConstraintLayout layout_it_bell;
        ConstraintLayout layout_heitech;

        layout_heitech = (ConstraintLayout) dialog.findViewById(R.id.layout_heitech);
        layout_it_bell = (ConstraintLayout) dialog.findViewById(R.id.layout_it_bell);
        layout_ev1527 = (ConstraintLayout) dialog.findViewById(R.id.layout_ev1527);
        layout_it = (ConstraintLayout) dialog.findViewById(R.id.layout_it);
        layout_itlf = (ConstraintLayout) dialog.findViewById(R.id.layout_itlf);

        // LayoutIntertechnoLaune ein- blenden
        layout_heitech.setVisibility(View.GONE);
        layout_it_bell.setVisibility(View.GONE);
        layout_ev1527.setVisibility(View.GONE);
        layout_it.setVisibility(View.GONE);
        layout_itlf.setVisibility(View.VISIBLE);

        final Button randomButton = (Button) dialog.findViewById(R.id.buttonRandom);
        final EditText edittext26BitAdr = (EditText) dialog.findViewById(R.id.editText26BitAdr);
        final Switch switchOrDimmer;
        final Switch switchSingleOrGroup;
        final TextView textViewChannel = (TextView) dialog.findViewById(R.id.textViewChannel);
        final Spinner spinner_RF_Channel = (Spinner) dialog.findViewById(R.id.spinner_RF_Channel);
        switchOrDimmer = (Switch) dialog.findViewById(R.id.switchOrDimmer);
        switchSingleOrGroup = (Switch) dialog.findViewById(R.id.switchSingleOrGroup);

        final Switch switchOnOrOff = (Switch) dialog.findViewById(R.id.switchOnOrOff);
        final TextView textViewValue = (TextView) dialog.findViewById(R.id.textViewValue);
        final Spinner spinner_ITlf_DimValue = (Spinner) dialog.findViewById(R.id.spinner_RF_Value);
        // On the first showing the watcher is not yet attached, so filling the field does not
        // count as an edit. Only the low 26 bits are shown, in lowercase hex: 0x1234567 appears as
        // 1234567.
        edittext26BitAdr.setText(Integer.toString(meta_Adr & 0x03FFFFFF, 16));
        edittext26BitAdr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit reparses the whole field as hex. An empty or unparsable entry,
                // including one above 7fffffff, shows an error and sets the address to 0. A valid
                // entry replaces meta_Adr entirely, including bits above 25, which getRadioRawCode
                // does not read.
                if (editable.toString().equals("")) {
                    edittext26BitAdr.setError(context.getString(R.string.error_noHexNumber));
                    meta_Adr = 0;
                    metaDataAvalible = false;
                    myApplication.logD("edittext26BitAdr 0 metaData false");
                } else {
                    try {
                        meta_Adr = Integer.parseInt(editable.toString(), 16);
                        metaDataAvalible = false;
                        myApplication.logD("edittext26BitAdr metaData false");
                    } catch (NumberFormatException e) {
                        edittext26BitAdr.setError(context.getString(R.string.error_noHexNumber));
                        meta_Adr = 0;
                        metaDataAvalible = false;
                        myApplication.logD("edittext26BitAdr 0 metaData false");
                    }
                }

            }
        });
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Math.random() * 0x04000000 gives 0 to 0x03FFFFFF, the 26-bit range. Setting the
                // text fires the watcher above, and that watcher is what stores the new address in
                // meta_Adr.
                edittext26BitAdr.setText(Integer.toString((int) (Math.random() * 0x04000000), 16));
                metaDataAvalible = false;
                myApplication.logD("metaData false");
            }
        });

        // On the first showing the state is set before the listener is attached, so loading it
        // does not count as an edit.
        switchOrDimmer.setChecked(meta_swOrDim);
        switchOrDimmer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                meta_swOrDim = b;
                metaDataAvalible = false;
                myApplication.logD("switchOrDimmer metaData false");
                // Dimming shows the value spinner and hides on/off, because getRadioRawCode sends
                // dim bits instead of an on/off group when meta_swOrDim is true.
                if (meta_swOrDim) {
                    textViewValue.setVisibility(View.VISIBLE);
                    spinner_ITlf_DimValue.setVisibility(View.VISIBLE);
                    switchOnOrOff.setVisibility(View.GONE);
                } else {
                    textViewValue.setVisibility(View.GONE);
                    spinner_ITlf_DimValue.setVisibility(View.GONE);
                    switchOnOrOff.setVisibility(View.VISIBLE);
                }
            }
        });
        // Applies the same visibility rule once for the loaded state, since the listener only runs
        // on later changes.
        if (meta_swOrDim) {
            textViewValue.setVisibility(View.VISIBLE);
            spinner_ITlf_DimValue.setVisibility(View.VISIBLE);
            switchOnOrOff.setVisibility(View.GONE);
        } else {
            textViewValue.setVisibility(View.GONE);
            spinner_ITlf_DimValue.setVisibility(View.GONE);
            switchOnOrOff.setVisibility(View.VISIBLE);
        }
        switchSingleOrGroup.setChecked(meta_singleOrGroup);
        switchSingleOrGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                metaDataAvalible = false;
                myApplication.logD("switchSingleOrGroup metaData false");
                meta_singleOrGroup = b;
                // A group command hides the channel selector, but getRadioRawCode still sends the
                // four channel bits in both cases.
                if (meta_singleOrGroup) {
                    spinner_RF_Channel.setVisibility(View.GONE);
                    textViewChannel.setVisibility(View.GONE);
                } else {
                    spinner_RF_Channel.setVisibility(View.VISIBLE);
                    textViewChannel.setVisibility(View.VISIBLE);
                }
            }
        });
        if (meta_singleOrGroup) {
            spinner_RF_Channel.setVisibility(View.GONE);
            textViewChannel.setVisibility(View.GONE);
        } else {
            spinner_RF_Channel.setVisibility(View.VISIBLE);
            textViewChannel.setVisibility(View.VISIBLE);
        }
        ArrayAdapter<String> spinnerArrayAdapter_RF_Channel = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // Channels are listed 0 to 15, so position i stores channel i directly.
        for (int i = 0; i < 16; i++) {
            spinnerArrayAdapter_RF_Channel.add(Integer.toString(i, 10));
        }
        spinnerArrayAdapter_RF_Channel.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner_RF_Channel.setAdapter(spinnerArrayAdapter_RF_Channel);
        // Only the low 4 bits pick the entry, which keeps the index within the 16 items even if a
        // wider channel was stored by HeiTech.
        spinner_RF_Channel.setSelection(meta_channel & 0x0000000f);
        spinner_RF_Channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The guard skips the callback for the entry already selected, so opening the
                // panel does not clear the flag. The update keeps bits 4 to 25 and replaces the
                // low 4: with meta_channel 0x25 and position 3, the result is 0x23.
                if ((meta_channel & 0x0000000f) != i) {
                    metaDataAvalible = false;
                    myApplication.logD("spinner_RF_Channel metaData false");
                    meta_channel = (meta_channel & 0x03fffff0) + i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        switchOnOrOff.setChecked(meta_onoff);
        switchOnOrOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                metaDataAvalible = false;
                myApplication.logD("switchOnOrOff metaData false");
                meta_onoff = b;
            }
        });
        // meta_value is a position in this string array. getRadioRawCode encodes only its low 4
        // bits.
        ArrayAdapter<String> spinnerArrayAdapter_ITlf_DimValue = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.array_6_100_Percent));

        spinnerArrayAdapter_ITlf_DimValue.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner_ITlf_DimValue.setAdapter(spinnerArrayAdapter_ITlf_DimValue);
        spinner_ITlf_DimValue.setSelection(meta_value);
        spinner_ITlf_DimValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (meta_value != i) {
                    meta_value = i;
                    metaDataAvalible = false;
                    myApplication.logD("spinner_ITlf_DimValue metaData false");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds the Intertechno panel. A house code spinner A to P stores the low 4 bits of meta_Adr,
     * and a channel spinner labelled 1 to 16 stores 0 to 15 in meta_channel. It adds an on/off
     * switch and a twelve-character preview made of 0 and F.
     */
    private void showITLayout(final MainActivity context, Dialog dialog) {
        ConstraintLayout layout_itlf;
        ConstraintLayout layout_it;
        ConstraintLayout layout_ev1527;
        ConstraintLayout layout_it_bell;
        ConstraintLayout layout_heitech;

        layout_heitech = (ConstraintLayout) dialog.findViewById(R.id.layout_heitech);
        layout_it_bell = (ConstraintLayout) dialog.findViewById(R.id.layout_it_bell);
        layout_ev1527 = (ConstraintLayout) dialog.findViewById(R.id.layout_ev1527);
        layout_it = (ConstraintLayout) dialog.findViewById(R.id.layout_it);
        layout_itlf = (ConstraintLayout) dialog.findViewById(R.id.layout_itlf);

        // Layout Intertechno einblenden
        layout_heitech.setVisibility(View.GONE);
        layout_it_bell.setVisibility(View.GONE);
        layout_ev1527.setVisibility(View.GONE);
        layout_itlf.setVisibility(View.GONE);
        layout_it.setVisibility(View.VISIBLE);

        final Spinner spinner_RF_Hauscode = (Spinner) dialog.findViewById(R.id.spinner_RF_Hauscode_IT);
        final Spinner spinner_RF_Channel = (Spinner) dialog.findViewById(R.id.spinner_RF_Channel_IT);
        final Switch switchOnOrOff = (Switch) dialog.findViewById(R.id.switchOnOrOffIT);
        final TextView textViewItTristate = (TextView) dialog.findViewById(R.id.textViewItTristate);

        ArrayAdapter<String> spinnerArrayAdapter_RF_Hauscode = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // A letter's position is its stored value: A is 0 and P is 15.
        spinnerArrayAdapter_RF_Hauscode.add("A");
        spinnerArrayAdapter_RF_Hauscode.add("B");
        spinnerArrayAdapter_RF_Hauscode.add("C");
        spinnerArrayAdapter_RF_Hauscode.add("D");
        spinnerArrayAdapter_RF_Hauscode.add("E");
        spinnerArrayAdapter_RF_Hauscode.add("F");
        spinnerArrayAdapter_RF_Hauscode.add("G");
        spinnerArrayAdapter_RF_Hauscode.add("H");
        spinnerArrayAdapter_RF_Hauscode.add("I");
        spinnerArrayAdapter_RF_Hauscode.add("J");
        spinnerArrayAdapter_RF_Hauscode.add("K");
        spinnerArrayAdapter_RF_Hauscode.add("L");
        spinnerArrayAdapter_RF_Hauscode.add("M");
        spinnerArrayAdapter_RF_Hauscode.add("N");
        spinnerArrayAdapter_RF_Hauscode.add("O");
        spinnerArrayAdapter_RF_Hauscode.add("P");
        spinnerArrayAdapter_RF_Hauscode.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner_RF_Hauscode.setAdapter(spinnerArrayAdapter_RF_Hauscode);

        ArrayAdapter<String> spinnerArrayAdapter_RF_Channel = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        for (int i = 0; i < 16; i++) {
            // Labels start at 1 but the stored value is the position, so the entry labelled 1
            // stores channel 0.
            spinnerArrayAdapter_RF_Channel.add(Integer.toString(i + 1, 10));
        }
        spinnerArrayAdapter_RF_Channel.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner_RF_Channel.setAdapter(spinnerArrayAdapter_RF_Channel);
        // Uses the low 4 bits, so a wider address left by another protocol still maps to one of
        // the 16 letters: 0x2A selects K (10).
        spinner_RF_Hauscode.setSelection(meta_Adr & 0x0000000f);
        spinner_RF_Hauscode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((meta_Adr & 0x0000000f) != i) {
                    metaDataAvalible = false;
                    myApplication.logD("spinner_RF_Hauscode metaData false");
                    // Keeps bits 4 to 25 and replaces the low 4. The preview is rebuilt because it
                    // reads meta_Adr.
                    meta_Adr = (meta_Adr & 0x03fffff0) + i;
                    // Preview bits are listed lowest first, the order getRadioRawCode emits them,
                    // with 0 for a clear bit and F for a set bit. House code C (2), channel 1
                    // (stored 0) and on give 0F00, then 0000, then 0F and FF: 0F0000000FFF.
                    textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                            + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000008) == 0) ? "0" : "F") + "0F" + ((meta_onoff) ? "FF" : "F0")));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        spinner_RF_Channel.setSelection(meta_channel & 0x0000000f);
        spinner_RF_Channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((meta_channel & 0x0000000f) != i) {
                    metaDataAvalible = false;
                    myApplication.logD("spinner_RF_Channel metaData false");
                    meta_channel = (meta_channel & 0x03fffff0) + i;
                    // Same pattern for the channel: the low 4 bits are replaced, then the preview
                    // is rebuilt from both fields.
                    textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                            + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000008) == 0) ? "0" : "F") + "0F" + ((meta_onoff) ? "FF" : "F0")));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        // Toggling changes only the last two preview characters, FF for on and F0 for off. These
        // match the last two groups getRadioRawCode appends for Intertechno.
        switchOnOrOff.setChecked(meta_onoff);
        switchOnOrOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                metaDataAvalible = false;
                myApplication.logD("switchOnOrOff metaData false");
                meta_onoff = b;
                textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                                + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                                + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000008) == 0) ? "0" : "F") + "0F" + ((meta_onoff) ? "FF" : "F0")));
            }
        });
        // Initial preview for the loaded values, since the listeners only run after a change.
        textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000008) == 0) ? "0" : "F") + "0F" + ((meta_onoff) ? "FF" : "F0")));
    }

    /**
     * Builds the HeiTech panel with 5-bit house code and channel spinners of 32 entries each, an
     * on/off switch and a twelve-character preview.
     */
    private void showHeiTechLayout(final MainActivity context, Dialog dialog) {
        ConstraintLayout layout_itlf;
        ConstraintLayout layout_it;
        ConstraintLayout layout_ev1527;
        ConstraintLayout layout_it_bell;
        ConstraintLayout layout_heitech;

        layout_heitech = (ConstraintLayout) dialog.findViewById(R.id.layout_heitech);
        layout_it_bell = (ConstraintLayout) dialog.findViewById(R.id.layout_it_bell);
        layout_ev1527 = (ConstraintLayout) dialog.findViewById(R.id.layout_ev1527);
        layout_it = (ConstraintLayout) dialog.findViewById(R.id.layout_it);
        layout_itlf = (ConstraintLayout) dialog.findViewById(R.id.layout_itlf);

        // Layout HeiTech einblenden
        layout_heitech.setVisibility(View.VISIBLE);
        layout_it_bell.setVisibility(View.GONE);
        layout_ev1527.setVisibility(View.GONE);
        layout_itlf.setVisibility(View.GONE);
        layout_it.setVisibility(View.GONE);

        final Spinner spinner_RF_Hauscode = (Spinner) dialog.findViewById(R.id.spinner_RF_Hauscode_Heitech);
        final Spinner spinner_RF_Channel = (Spinner) dialog.findViewById(R.id.spinner_RF_Channel_Heitech);
        final Switch switchOnOrOff = (Switch) dialog.findViewById(R.id.switchOnOrOffHeitech);
        final TextView textViewItTristate = (TextView) dialog.findViewById(R.id.textViewItTristateHeiTech);

        ArrayAdapter<String> spinnerArrayAdapter_RF_Hauscode = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // Each label shows the number and its five bits lowest first, with the Switchdown text for
        // a set bit and SwitchUp for a clear one. Position 5 (binary 00101) reads down, up, down,
        // up, up.
        for (int i = 0; i < 32; i++) {
            spinnerArrayAdapter_RF_Hauscode.add(Integer.toString(i, 10) + ":  " + (((i & 0x00000001) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + (((i & 0x00000002) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + (((i & 0x00000004) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + (((i & 0x00000008) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + (((i & 0x00000010) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp)));
        }
        spinnerArrayAdapter_RF_Hauscode.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner_RF_Hauscode.setAdapter(spinnerArrayAdapter_RF_Hauscode);

        ArrayAdapter<String> spinnerArrayAdapter_RF_Channel = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        for (int i = 0; i < 32; i++) {
            // Five channel values get a letter suffix A to E: 30, 29, 27, 23 and 15. Each of them
            // has exactly one of its five bits clear (bit 0 for 30 up to bit 4 for 15); all other
            // entries get spaces instead.
            spinnerArrayAdapter_RF_Channel.add(Integer.toString(i, 10) + ":  " + (((i & 0x00000001) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + (((i & 0x00000002) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + (((i & 0x00000004) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + (((i & 0x00000008) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + (((i & 0x00000010) != 0) ? context.getString(R.string.Switchdown) : context.getString(R.string.SwitchUp))
                    + ((i == 30) ? " (A)" :
                    (i == 29) ? " (B)" :
                            (i == 27) ? " (C)" :
                                    (i == 23) ? " (D)" :
                                            (i == 15) ? " (E)" : "     "));
        }
        spinnerArrayAdapter_RF_Channel.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner_RF_Channel.setAdapter(spinnerArrayAdapter_RF_Channel);
        // Masks to 5 bits so the selection stays within the 32 entries.
        spinner_RF_Hauscode.setSelection(meta_Adr & 0x0000001f);
        spinner_RF_Hauscode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((meta_Adr & 0x0000001f) != i) {
                    metaDataAvalible = false;
                    myApplication.logD("spinner_RF_Hauscode metaData false");
                    // Keeps bits 5 to 25 and replaces the low 5: position 31 on an address of 0x40
                    // gives 0x5F.
                    meta_Adr = (meta_Adr & 0x03ffffe0) + i;
                    // Five address and five channel characters, lowest bit first, then 0F for on
                    // or F0 for off. This is the order of the two state groups getRadioRawCode
                    // appends for HeiTech.
                    textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                            + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000010) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000008) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000010) == 0) ? "0" : "F") + ((meta_onoff) ? "0F" : "F0")));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        spinner_RF_Channel.setSelection(meta_channel & 0x0000001f);
        spinner_RF_Channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((meta_channel & 0x0000001f) != i) {
                    metaDataAvalible = false;
                    myApplication.logD("spinner_RF_Channel metaData false");
                    // Mirrors the house code update: bits 5 to 25 are kept and the low 5 replaced.
                    meta_channel = (meta_channel & 0x03ffffe0) + i;
                    textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                            + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000010) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000008) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000010) == 0) ? "0" : "F") + ((meta_onoff) ? "0F" : "F0")));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        switchOnOrOff.setChecked(meta_onoff);
        switchOnOrOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                metaDataAvalible = false;
                myApplication.logD("switchOnOrOff metaData false");
                meta_onoff = b;
                textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                                + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                                + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                                + (((meta_Adr & 0x00000010) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000008) == 0) ? "0" : "F")
                                + (((meta_channel & 0x00000010) == 0) ? "0" : "F") + ((meta_onoff) ? "0F" : "F0")));
            }
        });
        // Initial preview for the loaded values, built the same way as in the listeners.
        textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000010) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000008) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000010) == 0) ? "0" : "F") + ((meta_onoff) ? "0F" : "F0")));
    }

    /**
     * Builds the Intertechno bell panel: house code A to P, a channel spinner and a preview, with
     * no on/off control.
     */
    private void showITBellLayout(final MainActivity context, Dialog dialog) {
        ConstraintLayout layout_itlf;
        ConstraintLayout layout_it;
        ConstraintLayout layout_ev1527;
        ConstraintLayout layout_it_bell;
        ConstraintLayout layout_heitech;

        layout_heitech = (ConstraintLayout) dialog.findViewById(R.id.layout_heitech);
        layout_it_bell = (ConstraintLayout) dialog.findViewById(R.id.layout_it_bell);
        layout_ev1527 = (ConstraintLayout) dialog.findViewById(R.id.layout_ev1527);
        layout_it = (ConstraintLayout) dialog.findViewById(R.id.layout_it);
        layout_itlf = (ConstraintLayout) dialog.findViewById(R.id.layout_itlf);

        // Layout Intertechno-Klingel einblenden
        layout_heitech.setVisibility(View.GONE);
        layout_it_bell.setVisibility(View.VISIBLE);
        layout_ev1527.setVisibility(View.GONE);
        layout_itlf.setVisibility(View.GONE);
        layout_it.setVisibility(View.GONE);

        final Spinner spinner_RF_Hauscode = (Spinner) dialog.findViewById(R.id.spinner_RF_Hauscode_IT_Bell);
        final Spinner spinner_RF_Channel = (Spinner) dialog.findViewById(R.id.spinner_RF_Channel_IT_Bell);
        final TextView textViewItTristate = (TextView) dialog.findViewById(R.id.textViewItBellTristate);

        // Forced off each time this panel is shown, so the preview ends in F0. The field stays
        // false if another protocol is chosen afterwards. getRadioRawCode does not read it for the
        // bell, which appends four fixed groups.
        meta_onoff = false;
        ArrayAdapter<String> spinnerArrayAdapter_RF_Hauscode = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter_RF_Hauscode.add("A");
        spinnerArrayAdapter_RF_Hauscode.add("B");
        spinnerArrayAdapter_RF_Hauscode.add("C");
        spinnerArrayAdapter_RF_Hauscode.add("D");
        spinnerArrayAdapter_RF_Hauscode.add("E");
        spinnerArrayAdapter_RF_Hauscode.add("F");
        spinnerArrayAdapter_RF_Hauscode.add("G");
        spinnerArrayAdapter_RF_Hauscode.add("H");
        spinnerArrayAdapter_RF_Hauscode.add("I");
        spinnerArrayAdapter_RF_Hauscode.add("J");
        spinnerArrayAdapter_RF_Hauscode.add("K");
        spinnerArrayAdapter_RF_Hauscode.add("L");
        spinnerArrayAdapter_RF_Hauscode.add("M");
        spinnerArrayAdapter_RF_Hauscode.add("N");
        spinnerArrayAdapter_RF_Hauscode.add("O");
        spinnerArrayAdapter_RF_Hauscode.add("P");
        spinner_RF_Hauscode.setAdapter(spinnerArrayAdapter_RF_Hauscode);
        spinner_RF_Hauscode.setSelection(meta_Adr & 0x0000000f);
        spinner_RF_Hauscode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((meta_Adr & 0x0000000f) != i) {
                    metaDataAvalible = false;
                    myApplication.logD("spinner_RF_Hauscode metaData false");
                    meta_Adr = (meta_Adr & 0x03fffff0) + i;
                    // Four address and four channel characters lowest first, then a fixed FF and
                    // the on/off pair.
                    textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                            + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000008) == 0) ? "0" : "F")
                                    + "FF"
                                    + ((meta_onoff) ? "FF" : "F0")));

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Selection and updates use the low 4 bits of meta_channel, as in the Intertechno panel.
        spinner_RF_Channel.setSelection(meta_channel & 0x0000000f);
        spinner_RF_Channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((meta_channel & 0x0000000f) != i) {
                    metaDataAvalible = false;
                    myApplication.logD("spinner_RF_Channel metaData false");
                    meta_channel = (meta_channel & 0x03fffff0) + i;
                    textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                            + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                                    + (((meta_channel & 0x00000008) == 0) ? "0" : "F")
                                    + "FF"
                                    + ((meta_onoff) ? "FF" : "F0")));

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        // Initial preview for the loaded values.
        textViewItTristate.setText(context.getString(R.string.tristate, (((meta_Adr & 0x00000001) == 0) ? "0" : "F")
                + (((meta_Adr & 0x00000002) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000004) == 0) ? "0" : "F")
                        + (((meta_Adr & 0x00000008) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000001) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000002) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000004) == 0) ? "0" : "F")
                        + (((meta_channel & 0x00000008) == 0) ? "0" : "F")
                        + "FF"
                        + ((meta_onoff) ? "FF" : "F0")));
    }

    /**
     * Builds the EV1527 panel: a 20-bit hex address with a random button and a 16-entry channel
     * spinner. It has no on/off control and no preview.
     */
    private void showEV1527Layout(MainActivity context, Dialog dialog) {
        ConstraintLayout layout_itlf;
        ConstraintLayout layout_it;
        ConstraintLayout layout_ev1527;
        ConstraintLayout layout_it_bell;
        ConstraintLayout layout_heitech;

        layout_heitech = (ConstraintLayout) dialog.findViewById(R.id.layout_heitech);
        layout_it_bell = (ConstraintLayout) dialog.findViewById(R.id.layout_it_bell);
        layout_ev1527 = (ConstraintLayout) dialog.findViewById(R.id.layout_ev1527);
        layout_it = (ConstraintLayout) dialog.findViewById(R.id.layout_it);
        layout_itlf = (ConstraintLayout) dialog.findViewById(R.id.layout_itlf);

        // Layout EV1527 einblenden
        layout_heitech.setVisibility(View.GONE);
        layout_it_bell.setVisibility(View.GONE);
        layout_ev1527.setVisibility(View.VISIBLE);
        layout_itlf.setVisibility(View.GONE);
        layout_it.setVisibility(View.GONE);

        final Button randomButton = (Button) dialog.findViewById(R.id.buttonRandomEV1527);
        final EditText edittext20BitAdr = (EditText) dialog.findViewById(R.id.editText20BitAdrEV1527);
        final Spinner spinner_RF_Channel = (Spinner) dialog.findViewById(R.id.spinner_RF_Channel_EV1527);
        // Shows only the low 20 bits: meta_Adr 0x3ABCDE appears as abcde.
        edittext20BitAdr.setText(Integer.toString(meta_Adr & 0x000FFFFF, 16));
        edittext20BitAdr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().equals("")) {
                    edittext20BitAdr.setError(context.getString(R.string.error_noHexNumber));
                    // An empty field clears only the low 20 bits and keeps the bits the other
                    // protocols use.
                    meta_Adr &= ~0x000FFFFF;
                    metaDataAvalible = false;
                    myApplication.logD("edittext20BitAdr 0 metaData false");
                } else {
                    try {
                        // Only the low 20 bits of the parsed value are taken, so wider input
                        // leaves the kept upper bits as they are.
                        meta_Adr = (meta_Adr & ~0x000FFFFF) + (Integer.parseInt(editable.toString(), 16) & 0x000FFFFF);
                        metaDataAvalible = false;
                        myApplication.logD("edittext20BitAdr metaData false");
                    } catch (NumberFormatException e) {
                        edittext20BitAdr.setError(context.getString(R.string.error_noHexNumber));
                        meta_Adr &= ~0x000FFFFF;
                        metaDataAvalible = false;
                        myApplication.logD("edittext26BitAdr 0 metaData false");
                    }
                }

            }
        });
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0x00100000 bounds the value to 0 to 0xFFFFF. As with the 26-bit field, the
                // watcher is what stores it.
                edittext20BitAdr.setText(Integer.toString((int) (Math.random() * 0x00100000), 16));
                metaDataAvalible = false;
                myApplication.logD("metaData false");
            }
        });
        // Kanal mit bitweise gespiegeltem Wert in Klammern
        ArrayAdapter<String> spinnerArrayAdapter_RF_Channel = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        for (int i = 0; i < 16; i++) {
            // Position 1 is labelled 1 (8) and position 3 is labelled 3 (12): bit 0 moves to bit
            // 3, bit 1 to bit 2, and so on.
            spinnerArrayAdapter_RF_Channel.add(Integer.toString(i, 10) + " (" + Integer.toString(((i & 0x00000001) << 3) + ((i & 0x00000002) << 1) + ((i & 0x00000004) >> 1) + ((i & 0x00000008) >> 3)) + ")");
        }
        spinnerArrayAdapter_RF_Channel.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner_RF_Channel.setAdapter(spinnerArrayAdapter_RF_Channel);
        spinner_RF_Channel.setSelection(meta_channel & 0x0000000f);
        spinner_RF_Channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((meta_channel & 0x0000000f) != i) {
                    metaDataAvalible = false;
                    myApplication.logD("spinner_RF_Channel metaData false");
                    // The stored value is the position, not the mirrored number in the label.
                    meta_channel = (meta_channel & 0x03fffff0) + i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }

    /**
     * Returns a comma-separated list of numbers for the current protocol, ending with a final pair
     * that has no trailing comma. Each bit becomes a fixed group whose number order depends on the
     * bit value; groups, bit order and fixed parts differ per protocol.
     */
    private String getRadioRawCode() {
        StringBuilder s = new StringBuilder();
        switch (meta_protocol_i) {
            case INTERTECHNO_LF:
                // A fixed leading pair, then 26 address groups from bit 25 down to bit 0, highest
                // bit first.
                s.append("275,3025,");
                for (int i = 25; i >= 0; i--) {
                    if ((meta_Adr & (1 << i)) == 0) {
                        s.append("275,275,275,1375,");
                    } else {
                        s.append("275,1375,275,275,");
                    }
                }
                // One group for single/group, then one for the command. A dim request sends a
                // group unlike either bit form; otherwise on or off is sent like a set or clear
                // bit.
                if (meta_singleOrGroup) {
                    s.append("275,1375,275,275,");
                } else {
                    s.append("275,275,275,1375,");
                }
                if(meta_swOrDim){
                    s.append("275,275,275,275,");
                }else {
                    if (meta_onoff) {
                        s.append("275,1375,275,275,");
                    } else {
                        s.append("275,275,275,1375,");
                    }
                }
                // Four channel groups, highest bit first; four dim-value groups follow only when
                // dimming. Without dimming the code is the leading pair, 32 four-number groups and
                // the closing pair.
                for (int i = 3; i >= 0; i--) {
                    if ((meta_channel & (1 << i)) == 0) {
                        s.append("275,275,275,1375,");
                    } else {
                        s.append("275,1375,275,275,");
                    }
                }
                if(meta_swOrDim){
                    for (int i = 3; i >= 0; i--) {
                        if ((meta_value & (1 << i)) == 0) {
                            s.append("275,275,275,1375,");
                        } else {
                            s.append("275,1375,275,275,");
                        }
                    }
                }
                s.append("275,1");
                return s.toString();
            case INTERTECHNO:
                // Bits go lowest first here, unlike the teachable protocol. Four house code bits,
                // four channel bits, two fixed groups and two on/off groups make twelve groups,
                // one per preview character.
                for (int i = 0; i < 4; i++) {
                    if ((meta_Adr & (1 << i)) == 0) {
                        s.append("370,1110,370,1110,");
                    } else {
                        s.append("370,1110,1110,370,");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if ((meta_channel & (1 << i)) == 0) {
                        s.append("370,1110,370,1110,");
                    } else {
                        s.append("370,1110,1110,370,");
                    }
                }
                s.append("370,1110,370,1110,");
                s.append("370,1110,1110,370,");
                if (meta_onoff) {
                    s.append("370,1110,1110,370,");
                    s.append("370,1110,1110,370,");
                } else {
                    s.append("370,1110,1110,370,");
                    s.append("370,1110,370,1110,");
                }
                s.append("370,1");
                return s.toString();
            case INTERTECHNO_BELL:
                // Same layout and bit order as Intertechno with its own numbers. The last four
                // groups are fixed, so the on/off state is not part of the bell code.
                for (int i = 0; i < 4; i++) {
                    if ((meta_Adr & (1 << i)) == 0) {
                        s.append("375,1125,375,1125,");
                    } else {
                        s.append("375,1125,1125,375,");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if ((meta_channel & (1 << i)) == 0) {
                        s.append("375,1125,375,1125,");
                    } else {
                        s.append("375,1125,1125,375,");
                    }
                }
                s.append("375,1125,1125,375,");
                s.append("375,1125,1125,375,");
                s.append("375,1125,1125,375,");
                s.append("375,1125,1125,375,");
                s.append("375,1");

                return s.toString();
            case HEITECH:
                // Five house code and five channel bits lowest first, then two state groups: on is
                // a clear-bit group followed by a set-bit group, off the reverse.
                for (int i = 0; i < 5; i++) {
                    if ((meta_Adr & (1 << i)) == 0) {
                        s.append("300,900,300,900,");
                    } else {
                        s.append("300,900,900,300,");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if ((meta_channel & (1 << i)) == 0) {
                        s.append("300,900,300,900,");
                    } else {
                        s.append("300,900,900,300,");
                    }
                }
                if (meta_onoff) {
                    s.append("300,900,300,900,");
                    s.append("300,900,900,300,");
                } else {
                    s.append("300,900,900,300,");
                    s.append("300,900,300,900,");
                }
                s.append("300,1");

                return s.toString();
            case EV1527:
                // Each bit here is a two-number pair rather than a four-number group: 20 address
                // bits then 4 channel bits, lowest first, 24 pairs before the closing pair.
                for (int i = 0; i < 20; i++) {
                    if ((meta_Adr & (1 << i)) == 0) {
                        s.append("400,1200,");
                    } else {
                        s.append("1200,400,");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if ((meta_channel & (1 << i)) == 0) {
                        s.append("400,1200,");
                    } else {
                        s.append("1200,400,");
                    }
                }
                s.append("400,1");

                return s.toString();
        }
        // Reached only for a protocol id outside the five cases.
        return "";
    }

    /**
     * Writes the code, repeat count, gap and flag, then the seven meta fields only when the flag
     * is set; the stream constructor reads them back in this exact order. A signal whose code came
     * from setCode is therefore saved without its earlier generator settings.
     */
    public void writeToStream(ObjectOutputStream out) throws IOException {
        out.writeObject(code);
        out.writeInt(repeats);
        out.writeInt(gap);
        out.writeBoolean(metaDataAvalible);
        if(metaDataAvalible){
            out.writeInt(meta_protocol_i);
            out.writeInt(meta_Adr);
            out.writeBoolean(meta_swOrDim);
            out.writeBoolean(meta_singleOrGroup);
            out.writeInt(meta_channel);
            out.writeBoolean(meta_onoff);
            out.writeInt(meta_value);
        }
    }
}
