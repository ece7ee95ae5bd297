/*
 * Reads every phone-number row from the Android contacts provider and turns each into a Person
 * holding name, number and, when one exists, the decoded contact photo. The Context from
 * construction supplies the ContentResolver on each call, and all the work, including photo
 * decoding, runs on the calling thread.
 */
package com.welbevio.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.welbevio.bean.Person;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class GetPhoneAdressList {
	/**
	 * Column order here fixes the indexes 0, 1 and 2 that getPhoneNums reads.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
	Context context;

	public GetPhoneAdressList(Context context) {
		this.context = context;
	}

	/**
	 * 联系人的名字,号码和头像(没有头像时为null)
	 */
	public List<Person> getPhoneNums() {
		List<Person> list = new ArrayList<Person>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		if (c == null) {
			return list;
		}
		while (c.moveToNext()) {
			Person p = new Person();
			p.setName(c.getString(0));
			p.setPhone(c.getString(1));
			// The photo is looked up by contact id, so a contact with several numbers yields one
			// Person per number, each decoding the same photo again.
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(2));
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
			if (in != null) {
				p.setTx(BitmapFactory.decodeStream(in));
				// A failed close is ignored because the bitmap has already been decoded.
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			list.add(p);
		}
		c.close();
		return list;
	}
}
