/*
 * Sends ACRA crash reports as URL-encoded form POSTs. The body holds every report field followed
 * by the extra parameters. The target is the crashReportsURL preference, or ACRA's configured
 * formUri when that preference is empty. The timeouts come from ACRA's config. An IOException or
 * an HTTP status of 400 or more becomes a ReportSenderException.
 */
package com.belrorio.login.utils;

import com.belrorio.login.TwitterApplication;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts each crash report as a form to the crashReportsURL of the app's config (ACRA's formUri
 * until the config is loaded), with the extra parameters added to the report's fields.
 */
public class ACRAPostSender implements ReportSender {

	private HashMap<String, String> extraParams;

	public ACRAPostSender(HashMap<String, String> extraParams) {
		this.extraParams = extraParams;
	}

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		String formUri = SharedPrefMgr.getString(TwitterApplication.getContext(), "crashReportsURL");
		if (formUri.length() == 0)
			formUri = ACRA.getConfig().formUri();
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<ReportField, String> field : report.entrySet())
				appendField(body, field.getKey().toString(), field.getValue());
			// A name present both in the report and in the extra parameters is sent twice.
			if (extraParams != null)
				for (Map.Entry<String, String> param : extraParams.entrySet())
					appendField(body, param.getKey(), param.getValue());
			// The body is encoded before connecting so that its exact length is known for
			// fixed-length streaming.
			byte[] bytes = body.toString().getBytes("UTF-8");

			HttpURLConnection connection = (HttpURLConnection) new URL(formUri).openConnection();
			try {
				connection.setConnectTimeout(ACRA.getConfig().connectionTimeout());
				connection.setReadTimeout(ACRA.getConfig().socketTimeout());
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// This sets Content-Length up front and streams without buffering, so exactly
				// bytes.length bytes must be written.
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
				// Reading the status completes the request, so server errors surface here rather
				// than on write.
				int status = connection.getResponseCode();
				if (status >= 400)
					throw new ReportSenderException("Host " + formUri + " returned error code " + status);
			} finally {
				// Runs on the error paths too, so the connection is released even when the status
				// check throws.
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new ReportSenderException("Error while sending report to " + formUri, e);
		}
	}

	private static void appendField(StringBuilder body, String name, String value) throws IOException {
		// '&' goes only between pairs, so the body has no leading separator.
		if (body.length() > 0)
			body.append('&');
		// A null value is sent empty: name "a b" with value null becomes "a+b=".
		body.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}
}
