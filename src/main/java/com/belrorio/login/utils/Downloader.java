package com.belrorio.login.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Static helpers that fetch a URL into the app's internal files directory and return the local
 * file name.
 */
public class Downloader {

	/**
	 * Returns the local name at once, with no network access, if a file of that name already
	 * exists; any failure is rethrown unchecked.
	 */
	public static String DownloadFromUrl(Context context, String urlStr, String fileName) {

		try {
			URL url = new URL(urlStr);
			if (fileName == null){
				String filename = url.getFile();
				fileName=filename.substring(filename.lastIndexOf('/')+1);		
			}
			else{
				// A given name keeps the URL's extension, e.g. "logo" with ".../img.png" gives
				// "logo.png".
				String filename = url.getFile();
				fileName=String.format("%s.%s",fileName,filename.substring(filename.lastIndexOf('.')+1));
			}
			List<String> imagelist =  Arrays.asList(context.fileList());
			String _loggerText;
			
			if (!imagelist.contains(fileName)){
					
				long start = System.currentTimeMillis();
				_loggerText= "download url:" + url;
				
				_loggerText= "downloaded file name:" + fileName;
				/* Open a connection to that URL. */
				URLConnection ucon = url.openConnection();

				/*
				 * Define InputStreams to read from the URLConnection.
				 */
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				/*
				 * Read bytes to the Buffer until there is nothing more to read
				 * (-1).
				 */
				 ByteArrayBuffer baf = new ByteArrayBuffer(50);
				 // The whole body is held in memory before anything is written, so no partial file
				 // is left if the read fails.
				 int current = 0;
				 while ((current = bis.read()) != -1) {
						 baf.append((byte) current);  
				 }
				 FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				 fos.write(baf.toByteArray());
				 fos.close();
				
				 _loggerText= "download ready in" + ((System.currentTimeMillis() - start) / 1000) + " sec";
			
			}
			else	{
				_loggerText= "File " + fileName + " already exists";
			}
			return fileName;
		}
		catch (Throwable e) {
			// propagate checked exceptions without declaring them
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Downloads again when the local copy is smaller than the server's content-length.
	 */
	public static String VideoDownloadFromUrl(Context context, String urlStr, String fileName, long downloadedVidSize) throws IOException {
		
		URL url = new URL(urlStr);
		String _loggerText;
		long actualVidSize=(long) 0.0;
		if (fileName == null){
			String filename = url.getFile();
			fileName=filename.substring(filename.lastIndexOf('/')+1);		
		}
		else{
			String filename = url.getFile();
			fileName=String.format("%s.%s",fileName,filename.substring(filename.lastIndexOf('.')+1));
		}
		// A missing or non-numeric content-length leaves actualVidSize at 0, so an existing file
		// is never fetched again.
		try {
		  URLConnection connection = url.openConnection();
		  connection.connect();
		  String fileLength = connection.getHeaderField("content-length");
		  actualVidSize = Long.parseLong(fileLength);
		   _loggerText= "Video whole Filesize: " + actualVidSize;
		  
		} catch (IOException e) {
			_loggerText= "Error: " + e.getMessage();
		} catch (NumberFormatException e){
			_loggerText= "Error: " + e.getMessage();
		}
		
		
		List<String> imagelist =  Arrays.asList(context.fileList());
		if (!imagelist.contains(fileName) || downloadedVidSize<actualVidSize)
			{
			_loggerText= "downloadedSize < actualvidSize = "+ (downloadedVidSize<actualVidSize);
			_loggerText= "downloadedVidSize= "+ downloadedVidSize +"  actualVidSize= "+ actualVidSize;
			long start = System.currentTimeMillis();
			_loggerText= "image download beginning: " + urlStr;
			URLConnection ucon = url.openConnection();
			// Each read may wait at most 5 s and the connect at most 30 s before throwing.
			ucon.setReadTimeout(5000);
			ucon.setConnectTimeout(30000);
			InputStream is = ucon.getInputStream();
			BufferedInputStream inStream = new BufferedInputStream(is, 5120);
			// Opened without append, so a short file is rewritten from the start, not resumed.
			FileOutputStream outStream = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			byte[] buff = new byte[5120];// 5KB Buffer
			int len = 0;
			while ((len = inStream.read(buff)) != -1) {
				outStream.write(buff, 0, len);
			}
			outStream.flush();
			outStream.close();
			inStream.close();
			_loggerText= "download completed in " + ((System.currentTimeMillis() - start) / 1000) + " sec";
		}		
		else	{
			_loggerText= "File " + fileName + " already exists";
			final File file = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
			
			_loggerText= "Filesize =  " + file.length();
			}
		return fileName;
	}

	/**
	 * T is inferred as RuntimeException at the call site, so checked exceptions pass through
	 * undeclared; the return type only lets callers write "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
