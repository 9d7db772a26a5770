/*
 * Handles requests one at a time on the IntentService worker thread. Each request downloads the
 * zip to files/home.zip and unpacks it into files/HOMEHTML, then records the top folder and the
 * intent's "version" in user_info and posts "isDownloadOk". Any exception posts "fail" instead,
 * and the zip is deleted either way.
 */
package com.zalneno.community.service;

import android.app.IntentService;
import android.content.Intent;

import com.zalneno.community.common.Utils;
import com.zalneno.community.network.HttpSession;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the home page package (a zip, extra "downloadUrl") and unpacks it under
 * files/HOMEHTML; the package's top folder and its "version" are kept in user_info, where
 * WebFragment reads them. Posts "isDownloadOk" or "fail" on the EventBus.
 */
public class HomeHtmlDownloadService extends IntentService {

	public HomeHtmlDownloadService() {
		super("HomeHtmlDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String lsUrl = intent.getStringExtra("downloadUrl");
		File loDir = new File(getFilesDir(), "HOMEHTML");
		File loZip = new File(getFilesDir(), "home.zip");
		try {
			loDir.mkdirs();
			new HttpSession(-1, -1).download(lsUrl, loZip.getPath());
			String lsTop = unzip(loZip, loDir);
			// The settings are written only after unpacking succeeds, so a failed run leaves the
			// stored folder name and version unchanged.
			Utils.setCfg(this, "user_info", "home_html_decompress_name", lsTop);
			Utils.setCfg(this, "user_info", "home_html_versions", intent.getStringExtra("version"));
			EventBus.getDefault().post("isDownloadOk");
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.getDefault().post("fail");
		} finally {
			// Runs on success and failure alike, so no leftover zip stays in files.
			loZip.delete();
		}
	}

	/** Unpacks the zip into the folder; returns the name of its first top-level folder. */
	private String unzip(File poZip, File poDir) throws Exception {
		String lsTop = null;
		ZipInputStream loIn = new ZipInputStream(new FileInputStream(poZip));
		try {
			ZipEntry loEntry;
			byte[] laBuf = new byte[8192];
			while ((loEntry = loIn.getNextEntry()) != null) {
				String lsName = loEntry.getName();
				// The top folder comes from the first entry with a slash: "home/index.html" gives
				// "home".
				if (lsTop == null && lsName.contains("/")) {
					lsTop = lsName.substring(0, lsName.indexOf('/'));
				}
				File loFile = new File(poDir, lsName);
				String lsDirPath = poDir.getCanonicalPath();
				String lsFilePath = loFile.getCanonicalPath();
				// Canonical paths resolve ".." and links, so an entry such as "../x" resolves
				// outside poDir. That stops the unpacking with an IOException, which
				// onHandleIntent turns into "fail".
				if (!lsFilePath.equals(lsDirPath) && !lsFilePath.startsWith(lsDirPath + File.separator)) {
					throw new java.io.IOException("entry outside the target folder: " + lsName);
				}
				if (loEntry.isDirectory()) {
					loFile.mkdirs();
					continue;
				}
				// A zip may list files without their folder entries, so the parent folder is made
				// here.
				loFile.getParentFile().mkdirs();
				OutputStream loOut = new FileOutputStream(loFile);
				try {
					int liLen;
					while ((liLen = loIn.read(laBuf)) != -1) {
						loOut.write(laBuf, 0, liLen);
					}
				} finally {
					loOut.close();
				}
			}
		} finally {
			loIn.close();
		}
		if (lsTop == null) {
			throw new java.io.IOException("no folder in the home page package");
		}
		return lsTop;
	}
}
