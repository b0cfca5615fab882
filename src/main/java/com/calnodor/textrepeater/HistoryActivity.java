/*
 * Shows the saved repeat history from the private "data" preferences as a newest-first list, and
 * lets the user copy an entry's repeated text or erase all entries. onCreate inflates the layout,
 * wires the views and listeners, then loads the history into parallel row lists that the inner
 * adapter reads by position. Each entry n is stored under the keys n+"text", n+"reps" and
 * n+"date", and "historyindex" holds the entry count. A long press rebuilds the repeated string
 * using the current separator settings and puts it on the clipboard.
 */
package com.calnodor.textrepeater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class HistoryActivity extends Activity {
	
	/**
	 * These counters are kept as doubles and cast to long when they are built into preference
	 * keys, so key 0 reads "0text" rather than "0.0text".
	 */
	private double delete_index = 0;
	private double load_index = 0;
	private double text = 0;
	private String text_repeat = "";
	private double repetitions = 0;
	private boolean first_repeat = false;
	private String text_to_repeat = "";
	private double line_number = 0;
	
	private ArrayList<String> history_list = new ArrayList<>();
	/**
	 * history_map and date_map are filled in step, each inserting at index 0, so one list position
	 * names the same entry in both; the adapter depends on that pairing.
	 */
	private ArrayList<HashMap<String, Object>> history_map = new ArrayList<>();
	private ArrayList<String> date_list = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> date_map = new ArrayList<>();
	
	private LinearLayout overall_linea;
	private LinearLayout linear1;
	private TextView desc_text;
	private ListView listview1;
	private ImageView back_image;
	private TextView history_text;
	private LinearLayout linear2;
	private ImageView delete_image;
	
	private AlertDialog.Builder delete_dialog;
	private SharedPreferences data;
	private Vibrator vibrator;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.history);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		overall_linea = findViewById(R.id.overall_linea);
		linear1 = findViewById(R.id.linear1);
		desc_text = findViewById(R.id.desc_text);
		listview1 = findViewById(R.id.listview1);
		back_image = findViewById(R.id.back_image);
		history_text = findViewById(R.id.history_text);
		linear2 = findViewById(R.id.linear2);
		delete_image = findViewById(R.id.delete_image);
		delete_dialog = new AlertDialog.Builder(this);
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		listview1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _position, long _id) {
				//REPEAT TEXT
				text_to_repeat = data.getString(String.valueOf(history_list.size() - _position - 1).concat("text"), "");
				// Rows are shown newest first, so position p maps back to stored index size - p -
				// 1; with three entries, position 0 reads "2text" and "2reps". The stored reps
				// string must parse as a number.
				repetitions = Double.parseDouble(data.getString(String.valueOf(history_list.size() - _position - 1).concat("reps"), ""));
				text_repeat = "";
				// Reset before each build so the first copy is written without a leading
				// separator.
				first_repeat = true;
				// The output is capped at 100000 characters before it is built: "abc" repeated
				// 40000 times gives 120000, so only a message is shown and nothing is copied.
				if ((text_to_repeat.length() * repetitions) > 100000) {
					SketchwareUtil.showMessage(getApplicationContext(), "Character limit will be exceeded, try fewer repetitions");
				}
				else {
					// The space setting is checked first and wins over the newline settings. "hi"
					// with 3 repetitions becomes "hi hi hi", and the int cast drops any fractional
					// part of the count.
					if (data.getString("space", "").equals("on")) {
						for (int _repeat = 0; _repeat < (int)(repetitions); _repeat++) {
							if (first_repeat) {
								text_repeat = text_to_repeat;
								first_repeat = false;
							}
							else {
								text_repeat = text_repeat.concat(" ".concat(text_to_repeat));
							}
						}
					}
					else {
						if (data.getString("newline", "").equals("on")) {
							if (data.getString("numbers", "").equals("on")) {
								// Numbering starts at 1 and is bumped after each line, so the
								// result reads "1. hi\n2. hi\n3. hi"; the long cast keeps the
								// number from printing as "2.0".
								line_number = 1;
								for (int _repeat = 0; _repeat < (int)(repetitions); _repeat++) {
									if (first_repeat) {
										text_repeat = "1. ".concat(text_to_repeat);
										first_repeat = false;
										line_number++;
									}
									else {
										text_repeat = text_repeat.concat("\n".concat(String.valueOf((long)(line_number)).concat(".".concat(" ".concat(text_to_repeat)))));
										line_number++;
									}
								}
							}
							else {
								for (int _repeat = 0; _repeat < (int)(repetitions); _repeat++) {
									if (first_repeat) {
										text_repeat = text_to_repeat;
										first_repeat = false;
									}
									else {
										text_repeat = text_repeat.concat("\n".concat(text_to_repeat));
									}
								}
							}
						}
						else {
							// With no separator setting on, copies are joined directly, so "hi"
							// three times gives "hihihi".
							for (int _repeat = 0; _repeat < (int)(repetitions); _repeat++) {
								if (first_repeat) {
									text_repeat = text_to_repeat;
									first_repeat = false;
								}
								else {
									text_repeat = text_repeat.concat("".concat(text_to_repeat));
								}
							}
						}
					}
					//COPY
					((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard",  text_repeat));
					SketchwareUtil.showMessage(getApplicationContext(), "Copied to clipboard!");
				}
				// Returning true marks the long press as consumed.
				return true;
			}
		});
		
		back_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		delete_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_vibrate();
				// The vibration happens on every tap, but the dialog only opens when at least one
				// entry is listed.
				if (history_list.size() > 0) {
					delete_dialog.setTitle("Delete History");
					delete_dialog.setMessage("Delete all of your history?");
					delete_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							// When no count is stored, confirming removes nothing.
							if (data.getString("historyindex", "").equals("")) {
								
							}
							else {
								// Removes keys 0 through size - 1, which are exactly the indices
								// _load_history read, since it loaded one row per index below the
								// stored count.
								delete_index = 0;
								for(int _repeat = 0; _repeat < history_list.size(); _repeat++) {
									data.edit().remove(String.valueOf((long)(delete_index)).concat("text")).commit();
									data.edit().remove(String.valueOf((long)(delete_index)).concat("reps")).commit();
									data.edit().remove(String.valueOf((long)(delete_index)).concat("date")).commit();
									delete_index++;
								}
								history_list.clear();
								history_map.clear();
								// Dropping the count makes a later load treat the history as
								// empty.
								data.edit().remove("historyindex").commit();
								desc_text.setVisibility(View.GONE);
								((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
							}
						}
					});
					delete_dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							
						}
					});
					delete_dialog.create().show();
				}
			}
		});
	}
	
	private void initializeLogic() {
		delete_image.setColorFilter(0xFFB0BEC5, PorterDuff.Mode.MULTIPLY);
		back_image.setColorFilter(0xFFB0BEC5, PorterDuff.Mode.MULTIPLY);
		// The adapter is attached before loading so that _load_history can call
		// notifyDataSetChanged on it.
		listview1.setAdapter(new Listview1Adapter(history_map));
		_set_font();
		_load_history();
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	private void _set_font() {
		history_text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/opensansregular.ttf"), Typeface.NORMAL);
		desc_text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/opensansregular.ttf"), Typeface.ITALIC);
	}
	
	
	/**
	 * Reads the entries from key 0 upward and inserts each at the front of the row lists, so the
	 * highest index ends up first. The description text is shown only when a count is stored.
	 */
	private void _load_history() {
		if (data.getString("historyindex", "").equals("")) {
			desc_text.setVisibility(View.GONE);
		}
		else {
			desc_text.setVisibility(View.VISIBLE);
			load_index = 0;
			// The stored count is parsed as a double and truncated to set how many entries are
			// read.
			for(int _repeat = 0; _repeat < (int)(Double.parseDouble(data.getString("historyindex", ""))); _repeat++) {
				history_list.add(0, data.getString(String.valueOf((long)(load_index)).concat("text"), "").concat(" repeated ".concat(data.getString(String.valueOf((long)(load_index)).concat("reps"), "").concat(" times."))));
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("history", data.getString(String.valueOf((long)(load_index)).concat("text"), "").concat(" repeated ".concat(data.getString(String.valueOf((long)(load_index)).concat("reps"), "").concat(" times."))));
				history_map.add(0, _item);
				date_list.add(0, data.getString(String.valueOf((long)(load_index)).concat("date"), ""));
				HashMap<String, Object> _item2 = new HashMap<>();
				_item2.put("date", data.getString(String.valueOf((long)(load_index)).concat("date"), ""));
				date_map.add(0, _item2);
				load_index++;
				((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	
	private void _vibrate() {
		// A 30 millisecond buzz used as tap feedback.
		vibrator.vibrate(30);
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * Returns a value in the inclusive range from min to max: min 1 and max 6 gives nextInt(6)
	 * plus 1, so 1 to 6.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Collects only the positions whose checked flag is true, returned as doubles.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts a dp value to pixels using the screen's display metrics.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Adapter over history_map; the date for each row is taken from the outer date_map at the same
	 * position.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// Reuses the recycled row view when one is passed in, and inflates a new row only
			// otherwise.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.history_list, null);
			}
			
			final TextView textview1 = _view.findViewById(R.id.textview1);
			final TextView textview2 = _view.findViewById(R.id.textview2);
			
			textview1.setText(_data.get(_position).get("history").toString());
			textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/opensansregular.ttf"), Typeface.NORMAL);
			textview2.setText(date_map.get(_position).get("date").toString());
			textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/opensansregular.ttf"), Typeface.ITALIC);
			
			return _view;
		}
	}
}
