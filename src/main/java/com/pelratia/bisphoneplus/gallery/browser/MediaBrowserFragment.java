/*
 * Shows a conversation's shared photos and videos one page at a time in a ViewPager, with a title
 * such as "3 of 7", a caption and a date line under the parent's toolbar. onCreate reads the start
 * position, media kind, chat id and type, and origin from the arguments, and saved state can
 * override them. onViewCreated restyles the parent's toolbar, builds its menu, wires the pager,
 * then loads the items asynchronously and posts the result to the main thread, where the start
 * item id becomes a page index. Every menu action works on the item at pager.getCurrentItem().
 * Delete and forward first load the matching ChatMessage through MessageRepository.
 */
package com.pelratia.bisphoneplus.gallery.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardTarget;
import com.pelratia.bisphoneplus.util.MonthNames;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.comn.type.ForwardInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Listens to its own pager's page changes and receives tap and select events from the image viewer
 * pages.
 */
public final class MediaBrowserFragment extends MediaBrowserFragment2 implements ViewPager.OnPageChangeListener, ImageViewerFragment.ImageViewerListener
{
	/**
	 * Set in onAttach from the parent fragment or the host and cleared in onDetach, so delete's
	 * posted runnable checks it again before use.
	 */
	SharedMediaCallbacks mediaCallbacks;
	GalleryPagerAdapter adapter;
	ViewPager pager;

	private TextView captionText;
	private TextView senderText;
	private RelativeLayout captionLayout;
	private Toolbar toolbar;
	private Window window;

	/**
	 * Comes from the "isAvatar" argument with default 1. A value of 1 picks the gallery menu, 2
	 * picks the avatar menu, and any other value leaves the toolbar menu empty.
	 */
	private int mediaType;
	/**
	 * Before loading, this holds an item id from "pos" or a restored page index. After loading it
	 * holds a page index.
	 */
	long position;
	long chatId;
	Conversation2.ConversationType chatType;
	/**
	 * Read from "isFromShared" with default 1. A value of 3 suppresses the menu, 2 selects the
	 * private menu, and 5 hides the sender row.
	 */
	int sharedFrom;
	/**
	 * Replaced as a whole by the loaded list and empty until then, which is why the menu handlers
	 * check the size before indexing.
	 */
	List<Photo> items = new ArrayList<>();
	RelativeLayout mainLayout;
	/**
	 * True while mainLayout is shown. onImageTapped flips it, and it is saved so a recreated
	 * screen keeps the same faded state.
	 */
	private boolean slideUp = true;
	/**
	 * True after restore, when position is already a page index, so the id search in the load
	 * callback is skipped.
	 */
	boolean savedState = false;

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// Stores the current page index, not an item id. The isSaveInstance flag tells the next
		// instance to treat it as an index.
		outState.putLong("position", pager.getCurrentItem());
		outState.putBoolean("isSaveInstance", true);
		outState.putBoolean("isSlideUp", slideUp);
		super.onSaveInstanceState( outState );
	}

	/**
	 * putInt writes into the caller's own bundle, so that bundle also gains the "isAvatar" key.
	 */
	public static MediaBrowserFragment newInstance ( Bundle args, int IsAvatar )
	{
		MediaBrowserFragment fragment = new MediaBrowserFragment();
		args.putInt( "isAvatar", IsAvatar );
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Bundle bundle = getArguments();
		if ( bundle != null )
		{
			this.position = bundle.getLong("pos", 0);
			this.mediaType = bundle.getInt( "isAvatar", 1 );
			this.chatId = bundle.getLong("cID");
			this.chatType = ( Conversation2.ConversationType ) bundle.getSerializable("cType");
			this.sharedFrom = bundle.getInt("isFromShared", 1);
		}

		// Saved values take priority over the arguments. If "position" is absent, getLong falls
		// back to the argument value just read.
		if ( savedInstanceState != null )
		{
			this.position = savedInstanceState.getLong("position", this.position);
			this.savedState = savedInstanceState.getBoolean("isSaveInstance");
			this.slideUp = savedInstanceState.getBoolean("isSlideUp");
		}
	}

	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Hands back the fragment's existing view instead of inflating a second copy when one is
		// already present.
		if ( getView() == null )
		{
			return inflater.inflate( R.layout.browsing, container, false );
		}
		return getView();
	}

	@Override
	public void onViewCreated ( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		// The cast requires the parent to be a SharedMediaFragment2. The toolbar belongs to that
		// parent, so the colours and menu set here replace whatever it showed before.
		this.toolbar = (( SharedMediaFragment2 ) getParentFragment()).toolbar;
		if ( toolbar != null )
		{
			toolbar.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_900));
			toolbar.setTitleTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
			toolbar.findViewById(R.id.spinner_nav).setVisibility(View.GONE);
			// The status bar is recoloured only on Lollipop or later and only inside a dialog
			// parent. The window is kept so onDetach can restore the colour.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
			{
				if (getParentFragment() instanceof DialogFragment)
				{
					window = (( DialogFragment )getParentFragment()).getDialog().getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(ContextCompat.getColor(Main.appContext, R.color.color_toolbar_dark));
				}
			}
			// Clearing first stops a recreated view from stacking a second copy of the menu on the
			// shared toolbar.
			toolbar.getMenu().clear();
			// For example, sharedFrom 2 with mediaType 1 inflates the private menu. sharedFrom 3
			// inflates nothing, although the click listener below is still installed.
			if ( sharedFrom != 3 )
			{
				switch (this.mediaType)
				{
					case 1:
					{
						if ( sharedFrom != 2 )
							toolbar.inflateMenu(R.menu.menu_gallery_browser);
						else
							toolbar.inflateMenu(R.menu.menu_gallery_browser_private);
					}
					break;
					case 2:
					{
						if ( sharedFrom != 2 )
							toolbar.inflateMenu(R.menu.menu_gallery_avatar_browser);
						else
							toolbar.inflateMenu(R.menu.menu_gallery_browser_private);
					}
					break;
				}
			}
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick ( MenuItem item )
				{
					switch (item.getItemId())
					{
						case R.id.share:
						{
							// The file path joins the directory for the media type, the stored key
							// and the extension. The orientation field acts as the media type: 0
							// and 2 share as images, 3 as video, and any other value returns
							// before the chooser starts.
							if (items.size() == 0) return true;

							try
							{
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_SEND);
								Photo photo = items.get( pager.getCurrentItem() );
								String filePath =
									MediaStorage.getDirectoryPath( photo.orientation ) + File.separator +
										photo.path + "." +
										MimeUtils.getExtensionForMediaType( photo.orientation );
								intent.putExtra(Intent.EXTRA_STREAM, MimeUtils.getFileUri( getContext(), new File( filePath ) ) );
								switch (items.get(pager.getCurrentItem()).orientation)
								{
									case 0:
										intent.setType("image/*");
										break;
									case 2:
										intent.setType("image/*");
										break;
									case 3:
										intent.setType("video/*");
										break;
									default:
										return true;
								}
								startActivity(Intent.createChooser(intent, Main.appContext.getResources().getText(R.string.gallery_send_to)));
							}
							catch (StorageException e)
							{
								Main.logger.error(e);
							}
							return true;
						}

						case R.id.open_in_other:
						{
							// Runs only when the list is non-empty and the pager index is inside
							// it.
							if ( ! ( pager.getCurrentItem() >= items.size() ) && items.size() > 0 )
							{
								try
								{
									Intent intent = new Intent( Intent.ACTION_VIEW );
									// The flag lets the chosen app read the file Uri it receives.
									intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
									intent.setDataAndType(
										MimeUtils.getFileUri(
											getContext(),
											MediaStorage.getFileByKey(
												items.get( pager.getCurrentItem() ).path,
												MimeUtils.getExtensionForMediaType( items.get( pager.getCurrentItem() ).orientation ),
												items.get( pager.getCurrentItem() ).orientation
											)
										),
										items.get(pager.getCurrentItem()).orientation == 3 ? "video/*" : "image/*"
									);
									startActivity( Intent.createChooser( intent, "Complete action using" ) );
								}
								catch ( Exception e )
								{
									Main.logger.error( e );
								}
							}
							return true;
						}

						case R.id.save_to_gallery:
						{
							// Permission code 5 is requested with request code 11, which
							// onRequestPermissionsResult handles by repeating the move.
							if ( PermissionUtils.isPermissionGranted( 5 ) )
							{
								if ( ! ( pager.getCurrentItem() >= items.size() ) && items.size() > 0 )
								{
									// The move runs asynchronously with an empty callback. The
									// alert naming the target directory is posted straight away,
									// not after the move finishes.
									MediaStorage.moveFileAsync(
										items.get( pager.getCurrentItem() ).path,
										items.get( pager.getCurrentItem() ).orientation,
										MimeUtils.getExtensionForMediaType( items.get( pager.getCurrentItem() ).orientation ),
										MimeUtils.getExtensionForMediaType( items.get( pager.getCurrentItem() ).orientation ),
										new Callback2()
										{
											@Override
											public void onResult ( Object result )
											{
											}
										}
									);
									try
									{
										String path = MediaStorage.getMediaDirectoryPath( items.get( pager.getCurrentItem() ).orientation );
										AlertMessage alertMessage = new AlertMessage();
										alertMessage.title = Main.appContext.getString( R.string.gallery_save_to_gallery_toast );
										alertMessage.text = path;
										alertMessage.footer = Main.appContext.getString( R.string.registration_done );
										AlertMessage.post( alertMessage );
									}
									catch (Exception e)
									{
										Main.logger.error(e);
									}
								}
							}
							else
							{
								PermissionUtils.requestPermission( getActivity(), 5, 11 );
							}
							return true;
						}

						case R.id.switch_to_grid_mode:
						{
							// Hands the whole list to the grid view, starting at index 0.
							listener.onBrowserSwitch( items, 0, sharedFrom, 0 );
							return true;
						}
						case R.id.delete:
						{
							if ( mediaCallbacks != null )
							{
								if (items.size() == 0) return true;

								String[] Ids = new String[]
								{
									String.valueOf(items.get(pager.getCurrentItem()).id)
								};
								// Looks up the current item's message by its id within categoryId.
								MessageRepository.getInstance().loadMessagesByIds( categoryId, Ids, new Callback2()
								{
									@Override
									public void onResult ( final Object result )
									{
										// The result is cast without a check. The UI work is
										// posted to mainHandler because the view must be changed
										// on the main thread.
										ArrayList<ChatMessage> messageList = ( ArrayList<ChatMessage> ) result;
										Main.mainHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												// The fragment may have detached while the lookup
												// ran; in that case the result is dropped and the
												// page is left in place.
												if ( mediaCallbacks == null ) return;
												mediaCallbacks.onMediaSelected(messageList);
												// The page at the current index is removed, and the
												// title is recomputed against the shorter list.
												items.remove( pager.getCurrentItem() );
												adapter.notifyDataSetChanged();
												
												if ( isAdded() )
													updateTitle( pager.getCurrentItem() + 1, items.size() );
											}
										});
									}
								});
							}
							return true;
						}
						case R.id.forward:
						{
							if ( mediaCallbacks != null )
							{
								if (items.size() == 0) return true;

								String[] Ids = new String[]
								{
									String.valueOf(items.get(pager.getCurrentItem()).id)
								};
								MessageRepository.getInstance().loadMessagesByIds( categoryId, Ids, new Callback2()
								{
									@Override
									public void onResult ( final Object result )
									{
										ArrayList<ChatMessage> messageList = ( ArrayList<ChatMessage> ) result;
										// Builds a map from each message's sequence to a
										// ForwardTarget that names where the message came from.
										if (messageList != null)
										{
											HashMap<Long, ForwardTarget> map = new HashMap<>();
											for (int i = 0; i < messageList.size(); i++)
											{
												ForwardTarget target = new ForwardTarget();
												// Non-empty forwardBytes are decoded as ForwardInfo.
												// A channel author supplies the BID and any other
												// author the user IID. If decoding fails, the target
												// stays empty but is still added to the map.
												if (messageList.get(i).forwardBytes != null
													&& messageList.get(i).forwardBytes.length != 0)
												{
													try
													{
														ForwardInfo forwardInfo = ForwardInfo.ADAPTER.decode(messageList.get(i).forwardBytes);
														if (forwardInfo.author.channel != null)
														{
															target.id = forwardInfo.author.channel.BID;
														}
														else
														{
															target.id = forwardInfo.author.user.IID;
														}
														target.name = forwardInfo.author.name;
													} catch ( IOException e)
													{
														e.printStackTrace();
													}
												}
												else
												{
													// Messages without forward data are credited to this
													// chat: the board title for a channel, otherwise the
													// peer's contact. When no contact is found, a
													// placeholder with type 1 is built, and in both
													// cases the target id is taken from modifiedTime.
													if ( chatType == Conversation2.ConversationType.CHANNEL )
													{
														target.name = BoardManager.getInstance().getBoard( chatId ).getTitle();
														target.id = chatId;
													}
													else
													{
														ContactEntity contact =
															ChatManager.getInstance().findMessageByPeer( chatId ).contact;
														if (contact == null)
														{
															contact = new ContactEntity();
															contact.userId = messageList.get(i).modifiedTime;
															contact.type = 1;
														}
														target.name = contact.getName();
														target.id = messageList.get(i).modifiedTime;
													}
												}
												map.put(messageList.get(i).sequence, target);
											}
											// The finished ForwardData is handed to
											// ForwardRunnable on the main thread.
											ForwardData data = new ForwardData(chatType, messageList, map, false );
											Main.mainHandler.post( new ForwardRunnable( MediaBrowserFragment.this, data ) );
										}
									}
								});
							}
							return true;
						}
					}
					return false;
				}
			});
		}
		captionLayout = (RelativeLayout) view.findViewById(R.id.browsing_caption_relative);
		captionText = (TextView) view.findViewById(R.id.browsing_caption_textView);
		senderText = (TextView) view.findViewById(R.id.browsing_sender_textView);
		// Long captions scroll inside the view, and showPage resets the scroll to the top for each
		// page.
		captionText.setMovementMethod(ScrollingMovementMethod.getInstance());
		mainLayout = (RelativeLayout) view.findViewById(R.id.browsing_main_relative);
		if ( sharedFrom == 5 )
		{
			view.findViewById(R.id.browsing_sender_relative).setVisibility(View.GONE);
		}
		pager = (ViewPager) view.findViewById( R.id.viewpager );
		// The adapter starts with no items. The load callback fills galleryItems and notifies it.
		adapter = new GalleryPagerAdapter( getChildFragmentManager(), chatId );
		pager.setBackgroundColor( ContextCompat.getColor( Main.appContext, android.R.color.black ) );
		pager.setAdapter( adapter );
		pager.setCurrentItem( (int) position );
		pager.addOnPageChangeListener( MediaBrowserFragment.this );
		// Restores mainLayout's visibility from slideUp so a recreated screen matches its last
		// faded state.
		if ( slideUp )
			mainLayout.setVisibility( View.VISIBLE );
		else
			mainLayout.setVisibility( View.INVISIBLE );
		loadGalleryItems( new Callback2()
		{
			@Override
			public void onResult ( final Object result )
			{
				items = ( List<Photo> ) result;

				// On a fresh start the position holds an item id; turn it into that item's index
				int i = 0;
				int size = items.size();
				if ( ! savedState )
				{
					// If no item has the id, position keeps the raw id. For example, with ids 40,
					// 41 and 42 and position 41, position becomes 1.
					while (i < size)
					{
						long id = items.get( i ).id;
						if ( id == position )
						{
							position = i;
							break;
						}
						i++;
					}
				}

				Main.mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The list reaches the adapter before the jump, so the target page exists.
						// The jump is made without animation.
						adapter.galleryItems = items;
						adapter.notifyDataSetChanged();
						pager.setCurrentItem( ( int ) position, false );

						// Index 0 gets its title, caption and date filled in here. Other pages get
						// them from onPageSelected.
						if ( items.size() != 0 && position == 0 )
							showPage( ( int ) position, ( int ) ( position + 1 ), items.get( ( int ) position ).caption );
					}
				});
			}
		});
	}

	@Override
	public void onAttach ( Context context )
	{
		super.onAttach( context );
		// The parent fragment is preferred over the host. If neither implements the interface,
		// attaching throws, so mediaCallbacks is non-null while the fragment is attached.
		if ( getParentFragment() instanceof SharedMediaCallbacks )
		{
			mediaCallbacks = ( SharedMediaCallbacks ) getParentFragment();
		}
		else if ( context instanceof SharedMediaCallbacks )
		{
			mediaCallbacks = ( SharedMediaCallbacks ) context;
		}
		else
		{
			throw new RuntimeException(context.toString()
				+ " or " + String.valueOf(getParentFragment())
				+ " must implement OnSharedMediaFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Clearing the callbacks makes a delete result that arrives later return early. The status
		// bar goes back to the primary dark colour.
		mediaCallbacks = null;
		if ( window!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			window.setStatusBarColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimaryDark));
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
	{
		switch (requestCode)
		{
			// Matches the request code from save_to_gallery. After a grant, the current item is
			// moved with no callback and no alert, and an empty list makes index 0 fail the check
			// and stop.
			case 11:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if ( pager.getCurrentItem() >= items.size() ) break;
					MediaStorage.moveFileAsync(
						items.get( pager.getCurrentItem() ).path,
						items.get( pager.getCurrentItem() ).orientation,
						MimeUtils.getExtensionForMediaType( items.get( pager.getCurrentItem() ).orientation ),
						MimeUtils.getExtensionForMediaType( items.get( pager.getCurrentItem() ).orientation ),
						null
					);
				}
				break;
		}
	}

	/**
	 * A count of 0 forces "0 of 0". The isAdded check is needed because getString requires an
	 * attached fragment.
	 */
	private void updateTitle( int position, int count )
	{
		if ( count == 0 ) position = 0;

		if ( isAdded() )
			toolbar.setTitle( position + " " + getString(R.string.gallery_of) + " " + count );
	}

	@Override
	public void onPageScrolled ( int position, float positionOffset, int positionOffsetPixels )
	{
	}

	@Override
	public void onPageSelected ( int position )
	{
		// The pager's index selects the item, and the 1-based number shown is that index plus one.
		showPage( position, position + 1, items.get( position ).caption );
	}

	@Override
	public void onPageScrollStateChanged ( int state )
	{
	}

	/**
	 * index selects the item, count is the 1-based page number for the title, and text is the
	 * caption to show.
	 */
	private void showPage ( int index, int count, String text )
	{
		updateTitle( count, items.size() );

		// A null or empty caption hides the caption block. Otherwise the text is shown from its
		// top.
		if ( items.get( index ).caption == null )
		{
			captionLayout.setVisibility( View.INVISIBLE );
		}
		else if ( items.get( index ).caption.equals( "" ) )
		{
			captionLayout.setVisibility( View.INVISIBLE );
		}
		else
		{
			captionLayout.setVisibility( View.VISIBLE );
			captionText.scrollTo( 0, 0 );
			captionText.setText( text );
		}

		// Timestamps may come in seconds or microseconds; bring them to milliseconds
		long dateAdded = items.get( index ).dateAdded;
		// For example, a 10-digit value such as 1700000000 becomes 1700000000000. A 16-digit value
		// is divided by 1000, and a 13-digit value is left as it is.
		if ( String.valueOf( dateAdded ).length() == 10 )
		{
			dateAdded *= 1000;
		}
		else if ( String.valueOf( dateAdded ).length() == 16 )
		{
			dateAdded /= 1000;
		}
		Date dateLong = new Date(dateAdded);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( dateLong );
		// Calendar.MONTH is zero-based and is passed to MonthNames unchanged.
		String monthName = MonthNames.monthName( calendar.get( Calendar.MONTH ) );
		final String date =
			String.format( Locale.getDefault(), "%s %s", monthName, calendar.get( Calendar.YEAR ) );
		// The hour and minute are formatted from the raw dateAdded, not from the normalised value
		// above.
		senderText.setText( date + ", " +
			TimeFormatter.formatHourMinute( items.get( index ).dateAdded ) );
	}

	@Override
	public void onImageTapped ()
	{
		// Fades mainLayout out over 500 ms. Fill-after keeps it transparent until the end, where
		// it is set INVISIBLE so it stays hidden once the animation is cleared.
		if ( slideUp )
		{
			slideUp = false;
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(500);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setFillEnabled(true);
			mainLayout.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					mainLayout.clearAnimation();
					mainLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});
		}
		else
		{
			// Fades back in over 400 ms. The view is made VISIBLE when the animation starts so the
			// fade can be seen.
			slideUp = true;
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(400);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setFillEnabled(true);
			mainLayout.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					mainLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					mainLayout.clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});
		}
	}

	@Override
	public void onImageSelected( Uri imageUri )
	{
		// Opens the tapped Uri in a UriImageFragment dialog, in non-tablet mode, under the child
		// fragment manager.
		UriImageFragment uriImageFragment = UriImageFragment.newInstance( imageUri );
		uriImageFragment.tabletMode = false;
		uriImageFragment.show( getChildFragmentManager(), "" );
	}
}
