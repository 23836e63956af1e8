/*
 * Keeps selected fragment arguments out of the saved instance state by writing them to per-class
 * files. onSaveInstanceState serializes each key named by getSerializeTargetKeys to a file and
 * removes it from the arguments. onCreate then restores a missing key from its file, or deletes
 * the file when the key is still present. Subclasses choose the keys, and the default null turns
 * this off.
 */
package com.epson.homecraftlabel;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.epson.homecraftlabel.common.Utils;

import java.io.Serializable;

public class BaseFragment extends Fragment {

    /**
     * Gives every instance a non-null arguments Bundle, which onCreate and onSaveInstanceState
     * read without a null check.
     */
    public BaseFragment() {
        // requires that empty constructor fragment classes are present.
        // new BaseFragment() or BaseFragment.class.newInstance()

        setArguments(new Bundle());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] keys = getSerializeTargetKeys();
        if(keys != null) {

            Bundle arguments = getArguments();

            for (String argName : keys) {
                // The file name joins the fully qualified class name and the key; for example, key
                // items in com.example.ListFragment uses "com.example.ListFragment_items.dat".
                String filePath = getClass().getName() + "_" + argName + ".dat";
                if (!arguments.containsKey(argName)) {
                    Serializable obj = Utils.loadSerializable(getActivity(), filePath);
                    if (obj != null) {
                        arguments.putSerializable(argName, obj);
                    }
                } else {
                    Utils.deleteSerializable(getActivity(), filePath);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Requests a garbage collection each time the fragment pauses.
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        String[] keys = getSerializeTargetKeys();
        if(keys != null) {

            Bundle arguments = getArguments();

            for (String argName : keys) {
                Serializable obj = arguments.getSerializable(argName);
                if(obj != null) {
                    String filePath = getClass().getName() + "_" + argName + ".dat";
                    Utils.saveSeriarizable(getActivity(), obj, filePath);

                    // Saved to file, so drop it from the arguments.
                    arguments.remove(argName);
                }
            }
        }

        super.onSaveInstanceState(outState);
    }

    protected String[] getSerializeTargetKeys() {
        return null;
    }
}
