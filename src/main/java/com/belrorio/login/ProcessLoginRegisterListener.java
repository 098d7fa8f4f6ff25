/*
 * Handles the Yes answer to the unregistered-Facebook prompt by putting a campus or region id on
 * the activity and then starting the activity's FacebookPreRegister task. The activity's apiURL
 * and isOffers flag decide how. A "vocation" URL sets a fixed id and starts registration at once.
 * An offers build or a "base" URL shows a fixed list from string resources. Otherwise the list
 * comes from campus_names, with ids looked up in campuses_hash. In the list cases registration
 * starts only from the item click, after selectedCampus and, where the branch sets it,
 * selectedCampusId are filled.
 */
package com.belrorio.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.belrorio.login.LoginActivity2.FacebookPreRegister;
import com.belrorio.login.xml.CampusXmlData;

import java.util.Enumeration;

class ProcessLoginRegisterListener implements DialogInterface.OnClickListener {
   final ProcessLogin processLogin;

   ProcessLoginRegisterListener(ProcessLogin processLogin) {
      this.processLogin = processLogin;
   }

   public void onClick(final DialogInterface dialog, final int id) {

      // A "vocation" URL skips every dialog: the id is fixed, registration starts at once, and the
      // return keeps the code below from running.
      if (processLogin.activity.apiURL.contains("vocation")) {

         processLogin.activity.selectedCampusId = 842105;
         final FacebookPreRegister asAsyncTask = processLogin.activity.new FacebookPreRegister();
         asAsyncTask.execute();
         return;

      }

         // ** THIS IS THE NO FB ACCOUNT REGISTERED PROMPT ****
         // prompt for campus, etc...
         // call the fb connect from the campus prompt...

         AlertDialog.Builder builder = new AlertDialog.Builder(processLogin.activity);
         // Checked in the same order as the list choice below, so the title matches the items;
         // isOffers wins over a "base" URL.
         if (processLogin.activity.isOffers) {
            builder.setTitle("Pick a Region");
         } else if (processLogin.activity.apiURL.contains("base")) {
            builder.setTitle("Pick a Base You're In or Travelling To");
         } else {
            builder.setTitle("Pick a Campus");
         }

         Resources res = processLogin.activity.getResources();
         String[] regions = res.getStringArray(R.array.my_education_institutions);
         String[] bases = res.getStringArray(R.array.all_bases);

         String[] base_ids = res.getStringArray(R.array.base_ids);
         if (processLogin.activity.isOffers) {
            builder.setItems(regions, new DialogInterface.OnClickListener() {
               public void onClick(final DialogInterface dialog, final int item) {

                  dialog.dismiss();
                  // The click index points into the same array passed to setItems, so the array
                  // order is the list order.
                  processLogin.activity.selectedCampus = regions[item];

                  final String uk = "UK Region Only";

                  // Only the exact item "UK Region Only" gets 402019; every other region gets
                  // 402020.
                  if (processLogin.activity.selectedCampus.equals(uk)) {

                     processLogin.activity.selectedCampusId = 402019;

                  } else {

                     processLogin.activity.selectedCampusId = 402020;
                  }

                  final FacebookPreRegister asAsyncTask = processLogin.activity.new FacebookPreRegister();
                  asAsyncTask.execute();

               }
            });

            // Set while the dialog is built, before any pick; the click handler then overwrites
            // it.
            processLogin.activity.selectedCampusId = 402020;

         } else if (processLogin.activity.apiURL.contains("base")) {
            builder.setItems(bases, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int item) {

                  dialog.dismiss();
                  // Only the name changes on click; the id stays the one set below from the URL.
                  processLogin.activity.selectedCampus = bases[item];

                  final FacebookPreRegister asAsyncTask = processLogin.activity.new FacebookPreRegister();
                  asAsyncTask.execute();

               }
            });
            // The base id depends only on the URL, not on the base picked: a "staging" URL gives
            // 422077 and any other gives 842087.
            if (processLogin.activity.apiURL.contains("staging")) {

               processLogin.activity.selectedCampusId = 422077;

            } else {
               processLogin.activity.selectedCampusId = 842087;
            }

         } else if (processLogin.activity.apiURL.contains("vocation")) {

            processLogin.activity.selectedCampusId = 842105;

         } else {

            // The list is copied into an array once, so the click index refers to exactly the
            // names shown.
            final String[] campus_names_converted = processLogin.activity.campus_names
                  .toArray(new String[0]);
            builder.setItems(campus_names_converted, new DialogInterface.OnClickListener() {
               public void onClick(final DialogInterface dialog, final int item) {

                  dialog.dismiss();
                  processLogin.activity.selectedCampus = campus_names_converted[item];

                  final String log_debug = "Selected Campus = "
                        + processLogin.activity.selectedCampus;


                  // Scans every entry of campuses_hash and matches by exact name. If two campuses
                  // share a name, the last one visited wins. If none match, selectedCampusId keeps
                  // whatever it held before.
                  final Enumeration<Integer> enumeration = processLogin.activity.campuses_hash
                        .keys();
                  while (enumeration.hasMoreElements()) {

                     final Integer tmp_campus_id = enumeration.nextElement();
                     final CampusXmlData tmp_campus = processLogin.activity.campuses_hash
                           .get(tmp_campus_id);
                     if (processLogin.activity.selectedCampus.equals(tmp_campus.getCampusName())) {

                        processLogin.activity.selectedCampusId = tmp_campus_id;

                        final String campus_name_debug = "campus name = " + tmp_campus.getCampusName();
                        final String campusid_debug = "campusid = "
                              + processLogin.activity.selectedCampusId;
                     }
                  }

                  final FacebookPreRegister asAsyncTask = processLogin.activity.new FacebookPreRegister();
                  asAsyncTask.execute();

               }
            });

         }

         // Every path that reaches here shows the builder, since the "vocation" case has already
         // returned.
         if (!processLogin.activity.apiURL.contains("vocation")) {
            builder.show();
         }

      }
   }
