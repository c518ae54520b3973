/*
 * Shows the mail records of the current conference collection as a checkable file list and lets
 * the user delete or download the checked entries. Construction resolves the collection and starts
 * a REST search; RestMail replies through the mAfterDown handler, which inserts rows, appends a
 * "more" navigation row when a page comes back full, and continues deletes. updatedCheckedItem
 * caches the checked row positions in checkItemIdxAry; deletes and downloads then take entries
 * from the end of that list, one request per record, with each completion starting the next. The
 * owner must set an OnFileDownloadDoneListener before downloadFile, because the download callbacks
 * call it directly.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.Conference.ConferenceRecord;
import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.Folder.FolderType;
import VelteNia.Mail.ChildOptions;
import VelteNia.Mail.MailRecord;
import VelteNia.Mail.RestMail;
import VelteNia.Search.SearchType;
import VelteNia.StringUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.util.ArrayList;
import java.util.Date;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Common;
import net.velrirel.withomni.omningutil.Lib;
import net.velrirel.withomni.omningwidget.CustomDialogBase;
import net.velrirel.withomni.omningwidget.FileDownload;
import net.velrirel.withomni.omningwidget.FileExplorer;
import net.velrirel.withomni.omningwidget.ListDialogBase;
import net.velrirel.withomni.omningwidget.ListItemAdapter;
import net.velrirel.withomni.omningwidget.ListSingleLineItem;
import net.velrirel.withomni.omningwidget.WaitingDialog;
import net.velrirel.withomni.omningwidget.WarningDialog;

public class FileListDialog extends ListDialogBase {

	/**
	 * Replaced by restReset before every request; the handler always reads whichever connection
	 * was created last.
	 */
	private RestMail restConnect;
	private int nAccessType = 0;
	/**
	 * Server ID of the last inserted record, passed to PostSearch so a "more" request continues
	 * after the rows already shown; initialViewer clears it for a fresh search.
	 */
	private String m_szLastId = null;
	/**
	 * -1 means no continuation; ResetSearchCount stores the page size here when a full page
	 * arrives.
	 */
	private int m_nContinuePosition = -1;
	/**
	 * Non-null only when initialViewer filtered by a nickname other than the signed-in user's;
	 * "more" requests reuse the same filter.
	 */
	private String m_szNickname = null;
	private WaitingDialog waitingDialog;
	/**
	 * Adapter positions of the checked rows, refreshed by updatedCheckedItem and consumed from the
	 * end by DeleteRecords and downloadEachFile.
	 */
	private ArrayList<Integer> checkItemIdxAry = new ArrayList<Integer>();
	/**
	 * Row currently acted on: set by a tap and by each delete or download step, and cleared by
	 * removeRecord.
	 */
	private ListSingleLineItem selectItem;
	private DataSync m_nDataSync = DataSync.SYNC_EXISTS;
	private String targetPath;
	private String targetFilename;
	private FileDownload fileDownloader;
	/**
	 * True when at most one row is checked; then the name typed in the folder chooser is used,
	 * otherwise each file is named from its own subject.
	 */
	private boolean isSingleDownload = true;
	/**
	 * downloadFileCount minus downloadSkipCount is the number of files reported as downloaded.
	 */
	private int downloadFileCount = 0;
	private int downloadSkipCount = 0;
	private FileExplorer fileExplorer;
	private OnFileDownloadDoneListener onFileDownloadDoneListener;
	private String downloadedFileName;
	private Context context;
	private ListItemAdapter recordAdapter;
	private String m_szCollectionId;
	/**
	 * Position of the tapped "more" row; after the next page loads, the list moves to the row just
	 * above it. -1 means no pending scroll.
	 */
	private int positionToScroll = -1;
	private ToggleButton checkAllBtn;

	public FileListDialog(Context context, final String titleStr,
			String listTitleStr, String targetId) {
		super(context, titleStr, listTitleStr);
		this.context = context;

		GlobalVelrirel appState = (GlobalVelrirel) context.getApplicationContext();
		nAccessType = appState.getAccessType(null);

		recordAdapter = new ListItemAdapter(context);

		String szNickname = null;
		if (targetId != null) {
			szNickname = targetId;
		}

		// 설정된 conference id 사용
		ConferenceRecord record = Common
				.getCurrentConference((GlobalVelrirel) context
						.getApplicationContext());
		// With a current conference, its server ID becomes the collection and the first search
		// starts; otherwise no collection or search is set up here.
		if (record != null) {
			m_szCollectionId = record.m_key.szServerID;
			initialViewer(m_szCollectionId, szNickname);
		} else
			WorkgroupNavigator();

		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem = (ListSingleLineItem) view;

				// Tapping "more" removes that row and asks for the next page, keeping the nickname
				// filter if one was applied.
				if (selectItem.isNavigationItem()) {
					recordAdapter.remove(selectItem);
					m_nContinuePosition = -1;
					if (m_szNickname != null) {
						RestRequset(m_szCollectionId, m_szNickname);
					} else {
						RestRequset(m_szCollectionId);
					}
					positionToScroll = position;
				} else {
					// A tap on the info icon opens the record's details by server ID instead of
					// toggling its check.
					if (selectItem.getSelectedSubitem() == ListSingleLineItem.SubItemType.RIGHT_ICON) {
						MailRecord record = (MailRecord) selectItem.getTag();
						final FileInfoDialog fileInfoDialog = new FileInfoDialog(
								FileListDialog.this.context, "File Information",
								record.m_key.szServerID);
						fileInfoDialog.setPopupBtn(CustomDialogBase.PopupBtnType.MIDDLE, "OK");
						fileInfoDialog
								.setOnPopupBtnClickListener(new CustomDialogBase.OnPopupBtnClickListener() {
									@Override
									public void onPopupBtnClick(
											CustomDialogBase.PopupBtnType btnType) {
										fileInfoDialog.dismiss();
									}
								});
						fileInfoDialog.show();
					} else {
						selectItem.setChecked(!selectItem.isChecked());
					}

					// In single-select mode any tap enables the action buttons; in multi-select
					// mode the checked list and buttons are recomputed, except after an info-icon
					// tap, which changed no check.
					if (!recordAdapter.isMultiSelectMode()) {
						setPopupBtnEnable(CustomDialogBase.PopupBtnType.LEFT, true);
						setPopupBtnEnable(CustomDialogBase.PopupBtnType.MIDDLE, true);
					} else {
						if (selectItem.getSelectedSubitem() != ListSingleLineItem.SubItemType.RIGHT_ICON) {
							updatedCheckedItem();
						}
					}
				}
			}

		});

		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press so it does not also act as a tap.
				return true;
			}
		});

		recordAdapter.setMultiSelectMode(true);
		checkAllBtn = new ToggleButton(context);
		// Picks the checked or unchecked image from the toggle's own checked state.
		final StateListDrawable checkAllBtnSLD = new StateListDrawable();
		checkAllBtnSLD
				.addState(
						new int[] { -android.R.attr.state_checked },
						context.getResources().getDrawable(
								R.drawable.not_checked));
		checkAllBtnSLD
				.addState(
						new int[] { android.R.attr.state_checked },
						context.getResources().getDrawable(R.drawable.checked));
		checkAllBtn.setBackgroundDrawable(checkAllBtnSLD);
		// Size and offsets go through Lib.intRatio with fixed values, and the toggle is laid over
		// the dialog content by addContentView.
		FrameLayout.LayoutParams checkAllBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(context, true, 31), Lib.intRatio(context, false,
						26));
		checkAllBtnLP.setMargins(Lib.intRatio(context, true, 71),
				Lib.intRatio(context, false, 105), 0, 0);

		checkAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks or unchecks every row, then refreshes the cached indexes and the button
				// states.
				recordAdapter.setCheckedAll(checkAllBtn.isChecked());
				updatedCheckedItem();
			}

		});

		addContentView(checkAllBtn, checkAllBtnLP);

		// Shown on handler message 1 and dismissed when a request finishes or fails.
		waitingDialog = new WaitingDialog(context);
	}

	/**
	 * Asks for confirmation; on OK both action buttons are disabled, then either all checked
	 * records are deleted one by one or only the tapped row.
	 */
	public void deleteFile() {
		new AlertDialog.Builder(this.context)
				.setTitle("Delete?")
				.setMessage("선택한 파일(들)을 삭제하시겠습니까?")
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setPopupBtnEnable(CustomDialogBase.PopupBtnType.LEFT, false);
								setPopupBtnEnable(CustomDialogBase.PopupBtnType.MIDDLE, false);
								if (recordAdapter.isMultiSelectMode()) {
									DeleteRecords();
								} else {
									MailRecord record = (MailRecord) selectItem
											.getTag();
									DeleteRecord(record);
								}
							}
						}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Each call queues one delete; the handler calls this again once that delete completes. For
	 * example, with [2, 5, 7] it deletes the row at 7, then 5, then 2; on the empty call it
	 * recomputes the checks and closes the waiting dialog.
	 */
	private void DeleteRecords() {
		int totalCount = checkItemIdxAry.size();
		if (totalCount > 0) {
			int checkedIdx = checkItemIdxAry.get(totalCount - 1);
			selectItem = (ListSingleLineItem) recordAdapter.getItem(checkedIdx);
			MailRecord record = (MailRecord) selectItem.getTag();
			DeleteRecord(record);
			// DeleteRecord only sends the request, so the index is dropped now and the reply is
			// handled later in mAfterDown.
			checkItemIdxAry.remove(totalCount - 1);
		} else {
			updatedCheckedItem();
			if (waitingDialog.isShowing())
				waitingDialog.dismiss();
		}
	}

	/**
	 * Replaces the cached list with the adapter's current checked positions and syncs the
	 * check-all toggle and the buttons with it.
	 */
	private void updatedCheckedItem() {
		checkItemIdxAry.clear();
		checkItemIdxAry = recordAdapter.getCheckedItemAry();
		int itemTotalCount = 0;
		// The "more" row is not a file, so it is excluded. For example, 10 files plus "more" gives
		// 11 rows and a total of 10: 10 checked turns check-all on, 4 checked leaves it off with
		// the buttons enabled, and 0 disables them.
		if (recordAdapter.hasNavigationItem()) {
			itemTotalCount = recordAdapter.getCount() - 1;
		} else {
			itemTotalCount = recordAdapter.getCount();
		}

		if (itemTotalCount > 0 && checkItemIdxAry != null) {
			if (checkItemIdxAry.size() != itemTotalCount) {
				checkAllBtn.setChecked(false);
			} else {
				checkAllBtn.setChecked(true);
			}

			if (checkItemIdxAry.size() > 0) {
				setPopupBtnEnable(CustomDialogBase.PopupBtnType.LEFT, true);
				setPopupBtnEnable(CustomDialogBase.PopupBtnType.MIDDLE, true);
			} else {
				setPopupBtnEnable(CustomDialogBase.PopupBtnType.LEFT, false);
				setPopupBtnEnable(CustomDialogBase.PopupBtnType.MIDDLE, false);
			}
		} else {
			checkAllBtn.setChecked(false);
			setPopupBtnEnable(CustomDialogBase.PopupBtnType.LEFT, false);
			setPopupBtnEnable(CustomDialogBase.PopupBtnType.MIDDLE, false);
		}
	}

	/**
	 * The connection is rebuilt for the collection, and its class is switched to "Email" only for
	 * the delete call, then restored to the "Mailbox" class that searches use.
	 */
	private void DeleteRecord(MailRecord record) {
		m_nDataSync = DataSync.SYNC_DELETE;
		restReset(m_szCollectionId);
		restConnect.SetClassString("Email");
		restConnect.DeleteRecord(record);
		restConnect.SetClassString("Mailbox");
	}

	/**
	 * Needs at least one checked index, since get(0) throws on an empty list. The first checked
	 * record's subject becomes the suggested file name.
	 */
	public void downloadFile() {
		downloadFileCount = checkItemIdxAry.size();
		downloadSkipCount = 0;

		if (downloadFileCount > 1) {
			isSingleDownload = false;
		} else {
			isSingleDownload = true;
		}

		int checkedIdx = checkItemIdxAry.get(0);
		selectItem = (ListSingleLineItem) recordAdapter.getItem(checkedIdx);
		MailRecord record = (MailRecord) selectItem.getTag();

		targetFilename = toLocalFileName(record.szSubject); // 파일명 설정은 이메일 제목으로 지정한다.

		fileExplorer = new FileExplorer(this.context, "Select folder",
				isSingleDownload, targetFilename);

		// 최초 시작경로는 SDCard의 root 경로를 사용한다.
		String startPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// 이전 설정값이 있으면 가져온다.
		SharedPreferences settingPref = this.context.getSharedPreferences(
				"HOME_SETTING", 0);
		// Starts at the last saved download folder, or at the external storage root when none is
		// saved.
		startPath = settingPref.getString("DEFAULT_FILE_PATH", startPath);

		fileExplorer.setFilter(startPath, "");
		fileExplorer.setPopupBtn(CustomDialogBase.PopupBtnType.LEFT, "OK");
		fileExplorer.setPopupBtn(CustomDialogBase.PopupBtnType.RIGHT, "Cancel");
		fileExplorer.setOnPopupBtnClickListener(new FileExplorer.OnPopupBtnClickListener() {

			@Override
			public void onPopupBtnClick(CustomDialogBase.PopupBtnType btnType) {
				// OK checks the folder and the file name and shows a warning on either one
				// missing, leaving the chooser open.
				if (btnType == CustomDialogBase.PopupBtnType.LEFT) {
					targetPath = fileExplorer.getSelectedFilePath();
					if (isSingleDownload)
						targetFilename = fileExplorer.getEditTextString();

					if (targetPath == null || targetPath.equals("")) {
						WarningDialog
								.showWarningDialog(
										FileListDialog.this.context,
										"선택된 폴더가 없습니다.\n" + "download를 원하시는"
												+ " 폴더를 선택해주세요.");
					} else if (targetFilename == null
							|| targetFilename.equals("")) {
						WarningDialog.showWarningDialog(
								FileListDialog.this.context,
								"저장할 파일명을 입력해주세요.");
					} else {
						// 다운로드 경로 저장
						SharedPreferences settingPref = FileListDialog.this.context
								.getSharedPreferences("HOME_SETTING", 0);
						SharedPreferences.Editor prefEditor = settingPref
								.edit();
						// The chosen folder becomes the start folder next time.
						prefEditor.putString("DEFAULT_FILE_PATH", targetPath);
						prefEditor.commit();

						// downloader 객체 생성
						fileDownloader = new FileDownload(
								FileListDialog.this.context);
						fileDownloader
								.setOnDownloadDoneListener(new FileDownload.OnDownloadDoneListener() {

									@Override
									public void onDownloadDone(
											String downloadedFilePath,
											boolean result) {
										// On failure the failed file and every file still queued
										// count as skipped, and the queue is emptied. For example,
										// with 5 checked, 2 done and the third failing while 2
										// wait, the skip count grows by 3.
										if (!result) {
											downloadSkipCount += 1
													+ checkItemIdxAry.size();
											checkItemIdxAry.clear();
										} else {
											downloadedFileName = downloadedFilePath;
										}
										onFileDownloadDoneListener
												.onFileSaveDone(
														downloadedFilePath,
														result);
									}

									// A skipped file is counted and the next one starts at once.
									@Override
									public void onDownloadSkipped() {
										downloadSkipCount++;
										downloadEachFile();
									}

								});

						// 단일/다중 다운로드 구분
						downloadEachFile();
					}
				} else {
					fileExplorer.dismiss();
				}
			}
		});
		fileExplorer.show();
	}

	/**
	 * Takes the last queued index, names the file from its subject when several are downloaded,
	 * and starts it; with the queue empty it closes the chooser and reports the total.
	 */
	public void downloadEachFile() {
		int totalCount = checkItemIdxAry.size();
		if (totalCount > 0) {
			int checkedIdx = checkItemIdxAry.get(totalCount - 1);
			selectItem = (ListSingleLineItem) recordAdapter.getItem(checkedIdx);

			checkItemIdxAry.remove(totalCount - 1);

			MailRecord record = (MailRecord) selectItem.getTag();
			if (!isSingleDownload) {
				targetFilename = toLocalFileName(record.szSubject);
			}

			fileDownloader.startDownload(m_szCollectionId,
					record.m_key.szServerID, targetPath, targetFilename);
		} else {
			fileExplorer.dismiss();
			fileDownloader = null;
			// Several files are reported by their folder and a single file by its path. For
			// example, 3 checked with 1 skipped reports targetPath with 2, and 1 checked and saved
			// reports downloadedFileName with 1.
			if (downloadFileCount - downloadSkipCount > 1) {
				onFileDownloadDoneListener.onFileDownloadDone(targetPath,
						(downloadFileCount - downloadSkipCount));
			} else {
				onFileDownloadDoneListener
						.onFileDownloadDone(
								downloadedFileName,
								(downloadFileCount - downloadSkipCount));
			}
		}
	}

	/**
	 * Replaces '/' and '\' with '_' so a subject cannot name a path outside the chosen folder.
	 * "a/b\c" becomes "a_b_c", "." becomes "_", ".." becomes "__", and null stays null.
	 */
	private static String toLocalFileName(String name) {
		if (name == null) {
			return null;
		}
		String fileName = name.replace('/', '_').replace('\\', '_');
		if (fileName.equals(".") || fileName.equals("..")) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}

	public void setOnFileDownloadDoneListener(
			OnFileDownloadDoneListener onFileDownloadDoneListener) {
		this.onFileDownloadDoneListener = onFileDownloadDoneListener;
	}

	/**
	 * onFileSaveDone fires after each file, and onFileDownloadDone once when the queue is empty.
	 */
	public static interface OnFileDownloadDoneListener {
		public void onFileDownloadDone(String downloadedFilePath, int totalFiles);

		public void onFileSaveDone(String downloadFileName, boolean isSuccess);
	}

	private void initialViewer(String szConferenceId, String szNickname) {
		recordAdapter.clear();

		GlobalVelrirel appState = (GlobalVelrirel) context.getApplicationContext();

		// 지정받은 Conference로 설정
		boolean IsRetMainAdd = appState.setCurrentConference(szConferenceId);
		// The conference's access type is taken only when switching to it succeeds.
		if (IsRetMainAdd) {
			nAccessType = appState.m_nConferenceAccessType;
		}

		// Outside team mode a conference position of 0 or less clears the ID, so restReset falls
		// back to the generic folder.
		if (!appState.m_bWithTeam) {
			int position = appState.getConferencePosition(szConferenceId);
			if (position <= 0)
				szConferenceId = null;
		}

		m_szLastId = null;
		m_nContinuePosition = -1;

		// Filters by address only for a nickname that differs from the signed-in user's; that
		// nickname is kept for later "more" requests.
		if (!StringUtils.isNullOrEmpty(szNickname)
				&& (szNickname.compareTo(appState.m_szNickName) != 0)) {

			Log.i("Dev",
					"RestRequset(szConferenceId, szNickname) - szConferenceId : "
							+ szConferenceId + ", szNickname : " + szNickname);

			m_szNickname = szNickname;
			RestRequset(szConferenceId, szNickname);
		} else {
			Log.i("Dev", "RestRequset(szConferenceId);");

			RestRequset(szConferenceId);
		}
	}

	public void RestRequset(String szCollectionId) {
		restReset(szCollectionId);
		// Requests from offset 0, continuing after m_szLastId; null means from the start.
		restConnect.PostSearch(restConnect.GetConnectUrl("Search"), 0,
				m_szLastId, true);
	}

	public void RestRequset(String szCollectionId, String szNickname) {
		restReset(szCollectionId);

		// Same request as the one-argument form, plus an e-mail-address search value built from
		// the nickname.
		String szValue = restConnect.GetXmlSearchValue(szNickname,
				SearchType.EMAILADDRESS);

		restConnect.PostSearch(restConnect.GetConnectUrl("Search"), 0,
				m_szLastId, szValue, true);
	}

	private void restReset(String szCollectionId) {
		// A new connection bound to mAfterDown for each request, so every reply reaches this
		// dialog's handler.
		restConnect = new RestMail(mAfterDown);

		GlobalVelrirel appState = (GlobalVelrirel) context.getApplicationContext();
		restConnect.SetConnectPoint(appState.m_szRestUrl, "",
				appState.m_szNickName, appState.m_szPassword, "",
				appState.m_szDeviceType);
		restConnect.SetRequestSize(appState.m_nReceiveRecords);
		restConnect.SetClassString("Mailbox");

		// A null or empty collection resolves to the generic folder ID, and the resolved ID is
		// stored so deletes, downloads and "more" requests use it.
		if (StringUtils.isNullOrEmpty(szCollectionId)) {
			szCollectionId = restConnect.GetFolderId(
					FolderType.GENERIC.ordinal(), "0");
		}
		restConnect.Reset();
		restConnect.SetCollectionId(szCollectionId);
		m_szCollectionId = szCollectionId;
	}

	// 검색 결과가 요청 크기만큼 차 있으면 continue 위치를 기억하고 '더 보기' 항목을 추가
	private void ResetSearchCount(int nRange, int nTotalCount, int nRecordSize) {
		// For example, with a page size of 20, 20 results add a "more" row and a continue position
		// of 20, while 13 results add nothing.
		if ((nRange <= 0) || (nRange != nRecordSize)) {
			return;
		}

		m_nContinuePosition = nRecordSize;

		ListSingleLineItem item = new ListSingleLineItem(this.context, -1,
				this.context.getString(R.string.MSG_MORE_MESSAGE), -1);
		item.setAsNavigationItem();
		recordAdapter.add(item);
	}

	/**
	 * what 0 ends a request, 1 shows progress, 2 delivers one record, and a negative value is a
	 * failure; arg1 holds a DataSync ordinal that marks delete replies.
	 */
	Handler mAfterDown = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 요청 처리 완료

				if ((restConnect != null) && (restConnect != null)) {
					if (restConnect.GetSearchCount() > 0)
						ResetSearchCount(restConnect.GetSearchCount(),
								restConnect.GetTotalCount(),
								restConnect.GetRequestSize());
					restConnect.interrupt();
				}

				if (msg.arg1 == DataSync.SYNC_DELETE.ordinal()) {
					// A confirmed delete has already removed the row and cleared selectItem.
					if (selectItem != null)
						removeRecord((MailRecord) selectItem.getTag());
					// In multi-select mode each finished delete starts the next one, chaining
					// through DeleteRecords until the queue is empty.
					if (recordAdapter.isMultiSelectMode()) {
						DeleteRecords();
					} else {
						if (waitingDialog.isShowing())
							waitingDialog.dismiss();
					}
				} else {
					if (waitingDialog.isShowing())
						waitingDialog.dismiss();
				}

				// The adapter is set again after every request so new or removed rows show.
				setListAdapter(recordAdapter);

				if (msg.arg1 != DataSync.SYNC_DELETE.ordinal()) {
					// After a page load the list moves to the row above the old "more" row; for
					// example, "more" at 20 selects 19. Delete replies skip this, since
					// DeleteRecords refreshes the checks at the end of its chain.
					if (positionToScroll > 0
							&& recordAdapter.getCount() > positionToScroll - 1) {
						setSelectedItemPosition(positionToScroll - 1);
					}
					updatedCheckedItem();
				}
				positionToScroll = -1;
			} else if (msg.what == 1) {
				// 진행 표시
				waitingDialog.show();
			} else if (msg.what == 2) {
				// 레코드 수신
				MailRecord record = (MailRecord) msg.obj;
				if (msg.arg1 == DataSync.SYNC_DELETE.ordinal()) {
					// Only a delete reply whose record status is 1 removes a row.
					if (record.m_key.nStatus == 1) {
						removeRecord(record);
					}
				} else {
					insertRecord(record);
				}
			} else if (msg.what < 0) {
				// A failure closes the progress dialog and drops any pending scroll.
				if (waitingDialog.isShowing())
					waitingDialog.dismiss();

				positionToScroll = -1;
			}
		}
	};

	/**
	 * Expects selectItem to be set; it removes that row only if its record has the same server ID,
	 * and clears selectItem either way, which the handler checks before calling again.
	 */
	private void removeRecord(DefaultRecord record) {
		MailRecord selected = null;
		selected = (MailRecord) selectItem.getTag();
		if (selected.m_key.szServerID.compareTo(record.m_key.szServerID) == 0) {
			recordAdapter.remove(selectItem);
		}
		this.selectItem = null;
	}

	private void insertRecord(MailRecord record) {
		String szName = null;
		String szCompare = null;

		if (!StringUtils.isNullOrEmpty(record.From.szName)) {
			szName = record.From.szName;
		} else {
			szName = record.From.szEmail;
		}

		int nChildOptions = record.nChildOptions;

		if ((nChildOptions & ChildOptions.ATTACHMENT.ordinal()) != 0) {
		}

		szCompare = " ";

		if (record.dtReceived != DateUtil.MinValue) {
			// 구분 날짜가 오늘이면 시간만 표시
			if (DateUtil.GetDays(record.dtReceived) == DateUtil.GetDays(new Date())) {
				szCompare = DateUtil.GetDateTimeLocaleString(record.dtReceived,
						"a hh:mm");
			} else {
				szCompare = DateUtil.GetDateTimeLocaleString(record.dtReceived,
						"yyyy.MM.dd");
			}
		}

		// Each listed record is marked read as it is added.
		record.bRead = true;

		int drawableId = R.drawable.icon_document_general;
		ListSingleLineItem item = new ListSingleLineItem(context, drawableId,
				record.szSubject, R.drawable.icon_info);
		// Advancing this on every insert makes the next "more" search start after the last row
		// shown.
		m_szLastId = record.m_key.szServerID;
		item.setTag(record);
		recordAdapter.add(item);
	}

	private void WorkgroupNavigator() {
	}
}
