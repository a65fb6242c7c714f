/*
 * Opens the camera screen the way the launcher does and prints which camera opened and whether it
 * is previewing. It then prints the view tree depth-first, with each view's resource name and a
 * mark on hidden views.
 */
package com.zallalin.aplication.template;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

/**
 * The README's run command: starts the launcher under Robolectric, follows it to the screen it
 * opens and prints what shows.
 */
public class RunApp extends AppHost {

    @Test
    public void run() {
        CameraActivity camera = openCamera();
        System.out.println("Launcher opened: " + camera.getClass().getSimpleName()
                + ", camera " + ShadowCamera.getLastOpenedCameraId() + " previewing: " + shadowOf(device(camera)).isPreviewing());
        ViewGroup root = (ViewGroup) camera.findViewById(android.R.id.content);
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        // Views without an id print no name, because getResourceEntryName throws on NO_ID.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + " " + name
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
