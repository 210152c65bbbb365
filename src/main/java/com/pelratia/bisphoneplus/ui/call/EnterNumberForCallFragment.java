/*
 * Shows a dialog with a phone keypad and a number field, used either to place a new call or, when
 * opened during a call, to send keypad tones and hang up. Keypad presses from KeypadAdapter append
 * characters to the EditText. On each edit, its TextWatcher starts two background lookups: a phone
 * search whose results are merged into the list shown by ContactAdapter, and a cost-rate query
 * whose answer fills the rate label. Both post their UI work to Main.mainHandler. The start button
 * matches the typed number against the shown contacts and passes it to makeCall, which may store a
 * pending call in fields that onRequestPermissionsResult places later.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener.NetworkState;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.CostRateFetcher;
import com.pelratia.bisphoneplus.messaging.CostRateTask;
import com.pelratia.bisphoneplus.messaging.PhonePairsCallback;
import com.pelratia.bisphoneplus.messaging.RecentContactsCallback;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.database.store.PhoneTable;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.WrapContentGridLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.util.PhoneUtils;
import com.pelratia.bisphoneplus.voip.CallManager;
import com.pelratia.bisphoneplus.voip.CallManager2;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import core.voip.cost.type.CallCostRates;
import core.voip.cost.type.CostRate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click, long-click, contact-click and keypad listener, so each handler switches
 * on the view id or the key index.
 */
public final class EnterNumberForCallFragment extends BaseDialogFragment implements
    View.OnClickListener, View.OnLongClickListener, ContactAdapter.ContactClickListener, KeypadAdapter.KeypadListener {
  /**
   * Argument key written by newInstance and read back in onCreate, so the mode survives the
   * fragment being re-created from its arguments.
   */
  private static final String PARAM_IS_FROM_CALLING_FRAGMENT = "isFromCallingFragment";

  /**
   * True when opened during a call: the TextWatcher then sends tones instead of searching, the
   * start button hangs up and the close button dismisses the dialog.
   */
  boolean isFromCallingFragment;
  /**
   * Set to true only when the hide animation ends and back to false when the show animation ends;
   * touches on the field and contact clicks check it before re-showing the keypad.
   */
  boolean isKeypadHidden = false;

  /**
   * The call requested while the permission prompt is open; it is null for a callout to a typed
   * number that matched no contact.
   */
  private Long pendingCallId;
  private String pendingCallNumber = null;
  /**
   * Chooses, when the permission result arrives, between an app call (false) and a callout (true);
   * every call path sets it before it may request the permission.
   */
  private boolean isCalloutPending = false;

  /**
   * The list ContactAdapter shows, edited in place by the merge so that each item notification
   * matches the change. searchResults holds the newest search answer.
   */
  List<PhoneEntity> contacts;
  List<PhoneEntity> searchResults;

  RecyclerView searchedContactRecyclerView;
  ContactAdapter searchedContactAdapter;
  /**
   * Kept so the hide and show animations can reset the list's height and weight to fill the space
   * left by the keypad.
   */
  LinearLayout.LayoutParams searchedContactLayoutParams;
  private RecyclerView keypadRecyclerView;
  View keypadLayout;

  private EnterNumberForCallFragmentInteraction listener;

  ImageView openKeypadImageView, clearSearchNumberImageView;
  private EditText enterNumberEditText;
  TextView callRateTextView;

  /**
   * Stores the mode in the fragment arguments rather than in a field, so it is still there after
   * the system re-creates the fragment.
   */
  public static EnterNumberForCallFragment newInstance(boolean isFromCallingFragment) {
    EnterNumberForCallFragment fragment = new EnterNumberForCallFragment();
    Bundle args = new Bundle();
    args.putBoolean(PARAM_IS_FROM_CALLING_FRAGMENT, isFromCallingFragment);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Logs a content-view event to Answers each time the fragment is created.
    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("EnterNumberForCallFragment"));
    if (getArguments() != null) {
      isFromCallingFragment = getArguments().getBoolean(PARAM_IS_FROM_CALLING_FRAGMENT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_enter_number_for_call, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // onCreateView returns an inflated layout, so getView() is set here. The adapter setup after
    // this block assumes the views inside it were found.
    if (getView() != null){
      keypadLayout = getView().findViewById(R.id.keypad_layout);

      FloatingActionButton startFAB = (FloatingActionButton) getView().findViewById(R.id.keypad_fab_start_call);
      startFAB.setOnClickListener(this);
      // Only above KitKat, the floating button gets a top margin equal to the
      // layout_default_padding dimension.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startFAB.getLayoutParams();
        layoutParams.topMargin = (int) Main.appContext.getResources().getDimension(R.dimen.layout_default_padding);
        startFAB.setLayoutParams(layoutParams);
      }
      enterNumberEditText = (EditText) getView().findViewById(R.id.enter_number_edit_text);
      callRateTextView = (TextView) getView().findViewById(R.id.call_rate_text_view);

      enterNumberEditText.addTextChangedListener(new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every change, including setText from the delete button, long-press clear and
        // contact clicks, so each of those also re-runs the search and the rate lookup.
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

          if (s != null) {

            if (isFromCallingFragment) {
              // during a call, the last typed key is sent to the ongoing call
              if (count > before && s.length() > 0) {
                // A tone is sent only when the text grew (count > before), so deleting sends
                // nothing; appending 5 to "12" sends "5".
                CallManager.getInstance().sendDtmf(String.valueOf(s.charAt(s.length() - 1)));
              }
            } else {
              // Empty text empties the shown list and starts no search.
              if (s.toString().equals("")) {
                if (contacts != null && contacts.size() > 0) {
                  contacts.clear();
                }
                searchedContactAdapter.contacts = contacts;
                searchedContactAdapter.notifyDataSetChanged();
              } else {
                // Created once and reused; each result clears and refills it.
                if (searchResults == null) {
                  searchResults = new ArrayList<>();
                }
                ContactManager mgr = ContactManager.getInstance();
                // Turns the pairs into PhoneEntity items on whatever thread calls it, then posts
                // the list changes to Main.mainHandler so that contacts and the adapter are
                // changed from the handler's thread.
                Callback2 searchContactsCallback = new Callback2() {
                  @Override public void onResult(Object result) {
                    List<ContactPhonePair> pairs = (List<ContactPhonePair>) result;
                    final List<PhoneEntity> phones = new ArrayList<>();
                    if (pairs != null) {
                      // Iterates over a copy, so the loop runs on a snapshot of the list it was
                      // given.
                      List<ContactPhonePair> tmp = new ArrayList<>(pairs);
                      for (ContactPhonePair pair : tmp) {
                        PhoneEntity phone = pair.phoneEntity;
                        // A contact's avatar URL is copied into bisphoneAvatar only when the
                        // phone has no avatar and the URL is not empty.
                        if (pair.contactEntity != null && !TextUtils.equals(pair.contactEntity.avatarUrl, "")
                            && phone.avatar == 0) {
                          phone.bisphoneAvatar = pair.contactEntity.avatarUrl;
                        }
                        phones.add(phone);
                      }

                      // When pairs is null nothing is posted and the shown list stays as it was.
                      Main.mainHandler.post(new Runnable() {
                        @Override public void run() {
                          if (searchResults.size() > 0) {
                            searchResults.clear();
                          }
                          searchResults.addAll(phones);

                          if (searchResults.size() == 0)// nothing found by search term
                          {
                            if (contacts != null) {
                              contacts.clear();
                            }
                            // The adapter now shows the empty searchResults itself. The next
                            // non-empty result finds contacts empty and rebuilds it as a separate
                            // copy.
                            searchedContactAdapter.contacts = searchResults;
                            searchedContactAdapter.notifyDataSetChanged();
                          } else {//there are somethings found by search term

                            if (contacts == null || contacts.size() == 0)//contact list is empty
                            {
                              // A copy is used so that clearing searchResults on the next result
                              // does not also empty the shown list.
                              contacts = new ArrayList<>(searchResults);
                              searchedContactAdapter.contacts = contacts;
                              searchedContactAdapter.notifyDataSetChanged();
                            } else {//contact list is not empty
                              // Merges searchResults into contacts with two cursors and plain
                              // string compareTo on phone, so the result lines up only when both
                              // lists are in ascending phone order. Example: contacts [111, 333]
                              // and results [222, 333]. 222 > 111, so 111 is removed. 222 < 333,
                              // so 222 is inserted at 0. Then 333 equals 333 and both cursors
                              // advance, leaving [222, 333].
                              int indexSearchResult = 0;
                              int indexContact = 0;
                              // Runs until both cursors reach the end. Every branch either
                              // advances a cursor, shrinks contacts, or breaks.
                              while (indexSearchResult != searchResults.size() || indexContact != contacts.size()) {
                                if (indexSearchResult == searchResults.size())//there are nothing to search, we should delete all remaining contacts
                                {
                                  // Removes from the end backwards so each index passed to
                                  // notifyItemRemoved is still valid when it is used.
                                  for (int i = contacts.size() - 1; i >= indexContact; i--) {
                                    contacts.remove(i);
                                    searchedContactAdapter.notifyItemRemoved(i);
                                  }

                                  break;
                                }

                                if (indexContact == contacts.size())//there are still search result and there are nothing in contact
                                {
                                  for (int i = indexSearchResult; i < searchResults.size(); i++) {
                                    contacts.add(searchResults.get(i));
                                    searchedContactAdapter.notifyItemInserted(contacts.size() - 1);
                                  }
                                  break;
                                }

                                // Compares phone strings by text, not by numeric value, so "100"
                                // sorts before "99".
                                if (searchResults.get(indexSearchResult).phone.equals(contacts.get(indexContact).phone)) {
                                  indexSearchResult++;
                                  indexContact++;
                                } else if (searchResults.get(indexSearchResult).phone.compareTo(contacts.get(indexContact).phone) < 0) {
                                  contacts.add(indexContact, searchResults.get(indexSearchResult));
                                  searchedContactAdapter.notifyItemInserted(indexContact);
                                  indexContact++;
                                  indexSearchResult++;
                                } else if (searchResults.get(indexSearchResult).phone.compareTo(contacts.get(indexContact).phone) > 0) {
                                  // Neither cursor advances, so the same search entry is then
                                  // compared with the contact that moved into this slot.
                                  contacts.remove(indexContact);
                                  searchedContactAdapter.notifyItemRemoved(indexContact);
                                }
                              }
                            }
                          }
                        }
                      });
                    }
                  }
                };

                // The country code comes from profile preferences and may be null; the same code
                // is used again when the start button matches the typed number.
                String countryCode = PreferenceScope.PROFILE.getString("countryCode", null);
                String normalizedPhone = PhoneUtils.normalizePhoneNumber(s.toString(), countryCode);

                // The matches reach searchContactsCallback through the RecentContactsCallback and
                // PhonePairsCallback wrappers, in the order they are nested here.
                PhoneTable.queryPhonesByNumber(normalizedPhone, true, new RecentContactsCallback(mgr,
                    new PhonePairsCallback(mgr, searchContactsCallback)));
              }

              //Call rate
              callRateTextView.setText("");
              // The rate label is cleared first, so an old rate is not shown while the new lookup
              // runs. The lookup uses the raw text, not the normalized phone.
              String numberStr = s.toString();

              String destinationNumber = null;

              if (numberStr != null && numberStr.length() != 0) {
                // Keeps only digits and turns them into an international number: "0098 912"
                // becomes "98912" and then "+98912". A field holding only "0" or "00" gives no
                // destination.
                numberStr = numberStr.replaceAll("[^\\d]", "");
                if (numberStr.length() != 0 && !numberStr.equals("0") && !numberStr.equals("00")) {
                  if (numberStr.length() > 1 && numberStr.substring(0, 2).equals("00")) {
                    numberStr = numberStr.substring(2);
                  } else if (numberStr.length() > 0 && numberStr.startsWith("+")) {
                    numberStr = numberStr.substring(1);
                  }

                  destinationNumber = "+" + numberStr;
                }
              }

              // Only destinations longer than three characters are priced: "+98" is skipped and
              // "+981" is queried.
              if (destinationNumber != null && destinationNumber.length() > 3) {

                CostRateFetcher costRateFetcher = CostRateFetcher.getInstance();
                Callback2 callback = new Callback2() {
                  @Override public void onResult(Object response) {
                    CallCostRates result = (CallCostRates) response;
                    // Only a response with exactly one rate changes the label; zero or several
                    // rates leave it empty.
                    if (result.costRates != null && result.costRates.size() == 1) {
                      if (result.costRates.get(0) != null) {

                        final CostRate rate = result.costRates.get(0);
                        Main.mainHandler.post(new Runnable() {
                          @Override public void run() {

                            // Operator alone gives "Rate: X", price alone gives "Rate: N
                            // Rial/Min", and both give "Rate: X - N Rial/Min".
                            String rateString = "";

                            if (rate.operator != null) {
                              rateString = String.format("Rate: %s", rate.operator.toString());
                            }

                            if (rate.rialPerMinute != null) {
                              rateString = rate.operator == null
                                  ? String.format("Rate: %s Rial/Min", rate.rialPerMinute.toString())
                                  : String.format("%s - %s Rial/Min", rateString, rate.rialPerMinute.toString());
                            }
                            callRateTextView.setText(rateString);
                          }
                        });
                      }
                    }
                  }
                };

                if (destinationNumber.length() >= 3) {
                  CostRateTask costRateTask = new CostRateTask(costRateFetcher, destinationNumber, callback);
                  // Runs the fetch on the shared background pool. Several lookups may be in flight
                  // while typing, and each one that answers overwrites the label.
                  BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, costRateTask);
                }
              }
            }
          }
        }
      });
      // Returning true consumes every touch, so the field's own touch handling does not run and
      // digits come from the in-app keypad. A touch while the keypad is hidden slides it back.
      enterNumberEditText.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          if (isKeypadHidden) {
            showKeypad();
          }
          return true;
        }
      });

      searchedContactRecyclerView = (RecyclerView) getView().findViewById(R.id.searched_contact_recycler_view);
      searchedContactRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      searchedContactRecyclerView.setHasFixedSize(true);
      searchedContactLayoutParams = (LinearLayout.LayoutParams) searchedContactRecyclerView.getLayoutParams();

      keypadRecyclerView = (RecyclerView) getView().findViewById(R.id.keypad_recycler_view);
      keypadRecyclerView.setHasFixedSize(true);

      openKeypadImageView = (ImageView) getView().findViewById(R.id.open_keypad_image_view);
      openKeypadImageView.setOnClickListener(this);

      ImageView openContactImageView = (ImageView) getView().findViewById(R.id.keypad_contact_image_view);
      openContactImageView.setOnClickListener(this);
      // During a call the contacts shortcut is hidden and the button becomes a red end-call
      // button; otherwise it is a green start-call button.
      if (isFromCallingFragment) {
        openContactImageView.setVisibility(View.GONE);
        startFAB.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.red_500));
        startFAB.setImageResource(R.drawable.ic_fab_end_call);
      } else {
        openContactImageView.setVisibility(View.VISIBLE);
        startFAB.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.light_green_500));
        startFAB.setImageResource(R.drawable.ic_fab_start_call);
      }

      ImageView closeKeypadImageView = (ImageView) getView().findViewById(R.id.close_keypad_image_view);
      closeKeypadImageView.setOnClickListener(this);

      clearSearchNumberImageView = (ImageView) getView().findViewById(R.id.clear_search_number_image_view);
      clearSearchNumberImageView.setOnClickListener(this);
      // A tap removes the last character and a long press clears the whole field.
      clearSearchNumberImageView.setOnLongClickListener(this);
    }
    // The keypad is a 3-column grid whose key presses come back through onKeyClick and
    // onZeroLongClick.
    KeypadAdapter adapter = new KeypadAdapter(getActivity());
    adapter.listener = this;
    keypadRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
    keypadRecyclerView.setAdapter(adapter);

    // A fresh list handed to the adapter; it is the same instance the merge later edits in place.
    contacts = new ArrayList<>();
    searchedContactAdapter = new ContactAdapter(getActivity(), contacts);
    searchedContactAdapter.listener = this;
    searchedContactRecyclerView.setAdapter(searchedContactAdapter);
  }

  /**
   * The host must implement EnterNumberForCallFragmentInteraction; any other context throws here,
   * so listener is set once the fragment is attached.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof EnterNumberForCallFragmentInteraction) {
      listener = (EnterNumberForCallFragmentInteraction) context;
    } else {
      throw new RuntimeException(context.toString() + "must be implement EnterNumberForCallFragmentInteraction");
    }
  }

  /**
   * Maps key indices to characters: 0–8 give digits 1–9, 9 gives "*", 10 gives "0" and 11 gives
   * "#". Read row by row in the 3-column grid this is 1 2 3 / 4 5 6 / 7 8 9 / * 0 #. Unknown
   * indices do nothing. Each append fires the TextWatcher.
   */
  @Override public void onKeyClick(int key) {
    switch (key) {
      case 10:
        enterNumberEditText.append("0");
        break;
      case 0:
        enterNumberEditText.append("1");
        break;
      case 1:
        enterNumberEditText.append("2");
        break;
      case 2:
        enterNumberEditText.append("3");
        break;
      case 3:
        enterNumberEditText.append("4");
        break;
      case 4:
        enterNumberEditText.append("5");
        break;
      case 5:
        enterNumberEditText.append("6");
        break;
      case 6:
        enterNumberEditText.append("7");
        break;
      case 7:
        enterNumberEditText.append("8");
        break;
      case 8:
        enterNumberEditText.append("9");
        break;
      case 9:
        enterNumberEditText.append("*");
        break;
      case 11:
        enterNumberEditText.append("#");
        break;

      default:
        break;
    }
  }

  /**
   * A long press on the zero key appends "+" instead of "0".
   */
  @Override public void onZeroLongClick() {
    enterNumberEditText.append("+");
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.keypad_fab_start_call:
        if (isFromCallingFragment) {
          CallManager2.getInstance().hangUp();
        } else {
          // Normalizes the trimmed text with the same country code as the search, then looks for
          // an exact phone match among the shown contacts. A match passes the contact, which can
          // offer a free call; otherwise only the number is passed.
          if (enterNumberEditText.getText() != null && !enterNumberEditText.getText().toString().trim().equals("")) {
            String countryCode = PreferenceScope.PROFILE.getString("countryCode", null);
            String normalizedPhone = PhoneUtils.normalizePhoneNumber(enterNumberEditText.getText().toString().trim(),
                countryCode);
            PhoneEntity bisphoneContact = null;

            for (PhoneEntity contact : contacts) {
              if (contact.phone.equals(normalizedPhone)) {
                bisphoneContact = contact;
                break;
              }
            }

            // if user not in bisphone contacts
            if (bisphoneContact == null) {
              makeCall(null, normalizedPhone);
            } else {
              makeCall(bisphoneContact, null);
            }
          }
        }
        break;
      case R.id.open_keypad_image_view:
        showKeypad();
        break;
      case R.id.close_keypad_image_view:
        if (isFromCallingFragment) {
          dismiss();
        } else {
          // Hides the keypad only when the field is not empty. It slides down by its own height,
          // and when the slide ends it is gone and the list takes its space.
          if (enterNumberEditText.getText() != null && !enterNumberEditText.getText().toString().equals("")) {
            keypadLayout.animate().translationY(keypadLayout.getHeight()).setDuration(100).setListener(new Animator.AnimatorListener() {
              @Override public void onAnimationStart(Animator animation) {
              }

              @Override public void onAnimationEnd(Animator animation) {
                isKeypadHidden = true;
                keypadLayout.setVisibility(View.GONE);
                searchedContactLayoutParams.height = 0;
                searchedContactLayoutParams.weight = 1;
                searchedContactRecyclerView.setLayoutParams(searchedContactLayoutParams);
                clearSearchNumberImageView.setVisibility(View.GONE);
                openKeypadImageView.setVisibility(View.VISIBLE);
              }

              @Override public void onAnimationCancel(Animator animation) {
              }

              @Override public void onAnimationRepeat(Animator animation) {
              }
            });
          }
        }
        break;
      case R.id.keypad_contact_image_view:
        if (listener != null) {
          listener.openContacts();
        }
        break;
      case R.id.clear_search_number_image_view:
        if (enterNumberEditText.getText() != null && !enterNumberEditText.getText().toString().equals("")) {
          String enterNumberString = enterNumberEditText.getText().toString();
          // Drops the last character; the resulting setText re-runs the search and the rate
          // lookup.
          enterNumberEditText.setText(enterNumberString.substring(0, enterNumberString.length() - 1));
        }
        break;
      default:
        break;
    }
  }

  @Override public boolean onLongClick(View v) {
    switch (v.getId()) {
      case R.id.clear_search_number_image_view:
        // Clearing the field makes the TextWatcher empty the shown list.
        enterNumberEditText.setText("");
        break;
    }
    return false;
  }

  /**
   * Slides the keypad back to its resting position. Views are made visible at the start so the
   * keypad can be seen while it slides, and the flag is cleared only at the end.
   */
  void showKeypad() {
    keypadLayout.animate().translationY(0).setDuration(100).setListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
        keypadLayout.setVisibility(View.VISIBLE);
        clearSearchNumberImageView.setVisibility(View.VISIBLE);
        openKeypadImageView.setVisibility(View.GONE);
      }

      @Override public void onAnimationEnd(Animator animation) {
        isKeypadHidden = false;
        searchedContactLayoutParams.height = 0;
        searchedContactLayoutParams.weight = 1;
        searchedContactRecyclerView.setLayoutParams(searchedContactLayoutParams);
      }

      @Override public void onAnimationCancel(Animator animation) {
      }

      @Override public void onAnimationRepeat(Animator animation) {
      }
    });
  }

  /**
   * Expects exactly one of contact or number; both null does nothing. A contact of known type gets
   * a choice between free call and callout, any other contact gets a callout confirmation, and a
   * bare number gets a callout confirmation too. Each path needs NetworkState.SYNCED. If the
   * permission is missing, the call is stored in the pending fields and placed from
   * onRequestPermissionsResult.
   */
  private void makeCall(final PhoneEntity contact, final String normalizedPhone) {
    if (contact == null && normalizedPhone == null) {
      return;
    }

    if (contact != null) {
      if (PhoneEntity.isKnownType(contact.type)) {
        final CharSequence[] items = {getResources().getString(R.string.call_free_call),
            getResources().getString(R.string.call_callout_lowercase)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        builder.setTitle(String.format(Locale.getDefault(), getString(R.string.call_call_sombody), contact.name));
        builder.setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            switch (item) {
              case 0:
                // A free call needs only the contact's default id, so no pending number is stored
                // for it.
                if (NetworkManager.getInstance().connState == NetworkState.SYNCED) {
                  isCalloutPending = false;
                  if (!PermissionUtils.isPermissionGranted(2)) {
                    pendingCallId = contact.defaultContactId;
                    PermissionUtils.requestPermission(EnterNumberForCallFragment.this, 2, 14);
                  } else {
                    CallManager2.getInstance().startAppCall(contact.defaultContactId);
                  }
                  dialog.dismiss();
                } else {
                  AlertMessage.postCallFailure("can not connect to server");
                }
                break;
              case 1:
                if (NetworkManager.getInstance().connState == NetworkState.SYNCED) {
                  // A callout records both the number and the contact id, because
                  // startOutgoingCall takes both.
                  isCalloutPending = true;
                  if (!PermissionUtils.isPermissionGranted(2)) {
                    pendingCallNumber = contact.phone;
                    pendingCallId = contact.defaultContactId;
                    PermissionUtils.requestPermission(EnterNumberForCallFragment.this, 2, 14);
                  } else {
                    CallManager2.getInstance().startOutgoingCall(contact.defaultContactId, contact.phone);

                    dialog.dismiss();
                  }
                } else {
                  AlertMessage.postCallFailure("can not connect to server");
                }

                dialog.dismiss();
                break;
            }
          }
        }).show();
      } else {
        // Contacts of an unknown type cannot get a free call, so only a callout is offered, with a
        // cancel button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        builder.setTitle(R.string.call_make_callout);
        builder.setMessage(String.format(Locale.getDefault(), getString(R.string.call_callout_dialog_message), contact.name));
        builder.setPositiveButton(R.string.call_callout, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            if (NetworkManager.getInstance().connState == NetworkState.SYNCED) {
              isCalloutPending = true;
              if (!PermissionUtils.isPermissionGranted(2)) {
                pendingCallNumber = contact.phone;
                pendingCallId = contact.defaultContactId;
                PermissionUtils.requestPermission(EnterNumberForCallFragment.this, 2, 14);
              } else {
                CallManager2.getInstance().startOutgoingCall(contact.defaultContactId, contact.phone);

                dialog.dismiss();
              }
            } else {
              AlertMessage.postCallFailure("can not connect to server");
            }
          }
        });
        builder.setNegativeButton(R.string.gallery_cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        builder.show();
      }
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
      builder.setTitle(R.string.call_make_callout);
      builder.setMessage(String.format(Locale.getDefault(), getString(R.string.call_callout_dialog_message), normalizedPhone));
      builder.setPositiveButton(R.string.call_callout, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          if (NetworkManager.getInstance().connState == NetworkState.SYNCED) {
            isCalloutPending = true;
            if (!PermissionUtils.isPermissionGranted(2)) {
              pendingCallNumber = normalizedPhone;
              // No contact is linked, so the later callout is placed with a null id.
              pendingCallId = null;
              PermissionUtils.requestPermission(EnterNumberForCallFragment.this, 2, 14);
            } else {
              CallManager2.getInstance().startOutgoingCall(null, normalizedPhone);

              dialog.dismiss();
            }
          } else {
            AlertMessage.postCallFailure("can not connect to server");
          }
        }
      });
      builder.setNegativeButton(R.string.gallery_cancel, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      builder.show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty result, as happens when the request is interrupted, places no call.
    if (grantResults.length == 0)
      return;
    if (requestCode == 14) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // Example: a free call for contact id 7 leaves pendingCallId 7 and isCalloutPending false,
        // so startAppCall(7) runs. A callout to a typed number leaves the id null with the number
        // set, so startOutgoingCall(null, number) runs.
        if (pendingCallId != null && !isCalloutPending) {
          CallManager2.getInstance().startAppCall(pendingCallId);
        } else if (pendingCallNumber != null) {
          CallManager2.getInstance().startOutgoingCall(pendingCallId, pendingCallNumber);
        }
      }
    }
  }

  /**
   * Puts the contact's phone into the field, which re-runs the search and the rate lookup. On
   * portrait phones only, it also brings back a hidden keypad.
   */
  @Override public void onItemClick(int position) {
    enterNumberEditText.setText(contacts.get(position).phone);
    if (!AppUtils.isTablet()) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        if (isKeypadHidden) {
          showKeypad();
        }
      }
    }
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface EnterNumberForCallFragmentInteraction {
    /**
     * Called when the contacts icon is clicked, which is visible only outside a call.
     */
    void openContacts();
  }
}
