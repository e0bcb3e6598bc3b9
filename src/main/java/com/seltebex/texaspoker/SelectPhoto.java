/*
 * The activity's extras drive one pick request and one copy, and it finishes on every outcome,
 * including a foreign request code or a failed copy. OnSelectPhoto is sent only after both streams
 * are closed, so the file at path is complete when Unity hears of it.
 */
package com.seltebex.texaspoker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * No layout. It asks the system to pick content of the MIME type "type", copies the chosen item to
 * "path" and tells Unity's "scriptObj" through OnSelectPhoto. A cancelled pick writes nothing.
 */
public class SelectPhoto extends Activity
{
	private static final int REQUEST_PICK = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType(getIntent().getStringExtra("type"));
		startActivityForResult(pick, REQUEST_PICK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null)
		{
			String path = getIntent().getStringExtra("path");
			try
			{
				InputStream in = getContentResolver().openInputStream(data.getData());
				try
				{
					OutputStream out = new FileOutputStream(path);
					try
					{
						byte[] buf = new byte[8192];
						int n;
						// Copies in 8 KB chunks until read reports the end of the stream.
						while ((n = in.read(buf)) > 0)
						{
							out.write(buf, 0, n);
						}
					}
					finally
					{
						out.close();
					}
				}
				finally
				{
					in.close();
				}
				UnityPlayer.UnitySendMessage(getIntent().getStringExtra("scriptObj"), "OnSelectPhoto", path);
			}
			catch (IOException e)
			{
				// Any IOException ends the copy without a message to Unity.
				e.printStackTrace();
			}
		}
		finish();
	}
}
