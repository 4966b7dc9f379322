/*
 * The start command's stand-in for the phone (see Phone): starts the stub API server
 * (stubs/server), points the app's API and Auth0 domain settings at it, launches the app and performs the steps
 * given in the system property "steps", separated by ";":
 *   tap:NAME        tap the view with id NAME, or else the shown view whose text is NAME
 *   menu:NAME       select the options menu item with id NAME
 *   type:NAME=TEXT  type TEXT into the view with id NAME (a SearchView submits it)
 *   back            press back
 *   link:URL        open a deep link (a VIEW intent, as the system delivers it)
 *   shot:FILE       save a screenshot (PNG)
 *   wait:MS         let the app run for MS milliseconds
 *   restart         end the app's activities and launch it again (a later run)
 *   allow           the user allows the permission the app asked for
 *   location:LAT,LON  the phone's GPS reports that location
 *   update:CODE     the Play Store offers version CODE; when the app opens the store's prompt, the
 *                   user accepts and the download completes
 *   page:OBJECT=JSON  the shown web page's script calls the app's JavaScript interface OBJECT with JSON
 *   push:KEY=VALUE&...  a push message with that data reaches the app's messaging service
 *   jobs            the system runs the jobs the app has scheduled, as when they fall due
 *   notification    the user taps the notification posted last
 *   home            the user leaves the app for the home screen
 *   back-after:MINUTES  the user comes back MINUTES later (the phone's clock moves on)
 * After the start and after each step it prints the activity, the navigation destination, the
 * texts on the screen, any dialog, the jobs scheduled, the notifications posted and whether the
 * store is installing.
 */
package com.dalnevia.device;

import com.dalnevia.stub.StubServer;
import com.dalnevia.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    private final Phone phone = new Phone();

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            AppSettings.setDefaultApiUrl(server.baseUrl() + "api/");
            AppSettings.setAuth0Domain(server.baseUrl());
            phone.launch();
            show("start");
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty() || step.equals("${steps}")) continue;
                perform(step);
                show(step);
            }
            phone.close();
        } finally {
            server.stop();
        }
    }

    private void perform(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "tap" -> phone.tap(arg);
            case "menu" -> phone.menu(arg);
            case "type" -> phone.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            case "back" -> phone.back();
            case "link" -> phone.link(arg);
            case "shot" -> {
                phone.screenshot(arg);
                System.out.println("saved " + arg);
            }
            case "wait" -> phone.settle(Long.parseLong(arg));
            case "restart" -> {
                // Unlike a later run on a phone, which starts a new process, the relaunch keeps
                // the same application object and every static field from the run before.
                phone.close();
                phone.launch();
            }
            case "allow" -> phone.allow();
            case "location" -> phone.location(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
            case "update" -> phone.update(Integer.parseInt(arg));
            case "page" -> phone.page(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            case "push" -> {
                Map<String, String> data = new LinkedHashMap<>();
                for (String pair : arg.split("&")) data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                phone.push(data);
            }
            case "jobs" -> phone.jobs();
            case "notification" -> phone.notification();
            case "home" -> phone.home();
            case "back-after" -> phone.backAfter(Long.parseLong(arg));
            default -> throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private void show(String step) {
        System.out.println("== " + step);
        if (phone.top() == null) {
            System.out.println("no activity");
            return;
        }
        String destination = phone.destination();
        System.out.println("activity: " + phone.top().getClass().getSimpleName()
                + (destination.isEmpty() ? "" : " / " + destination));
        System.out.println("screen: " + String.join(" | ", phone.screen()));
        if (phone.dialog() != null) System.out.println("dialog: " + String.join(" | ", phone.dialogTexts()));
        if (!phone.scheduledJobs().isEmpty()) System.out.println("jobs: " + String.join(" | ", phone.scheduledJobs()));
        if (!phone.notifications().isEmpty()) System.out.println("notifications: " + String.join(" | ", phone.notifications()));
        if (phone.installing()) System.out.println("store: installing the update");
    }
}
