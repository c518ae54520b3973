/*
 * Keeps a note as an ordered list of page ids, a cache of loaded Page objects and note-level
 * audio, serial and limit-date settings, and stores them as a JSON file through JsonParser. A note
 * is either built new, optionally filled from a PDF with one page per PDF page, or loaded from its
 * saved file by id. Stepping between pages uses three shared pieces of state: a ListIterator over
 * the id list, a direction flag and currentPageIndex. The insert, remove and move methods rebuild
 * or realign that iterator after changing the list so the three stay consistent. Pages can also be
 * exported with chosen pages into an encrypted zip, and the serial and limit-date fields gate
 * access to protected notes.
 */
package tormelor.android.omninoteengine.db;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;
import tormelor.android.omninoteengine.utils.Utils;
import tormelor.android.omnipdfengine.PdfDocumentManager;
import tormelor.android.omnipdfengine.PdfException;
import tormelor.android.omniutilengine.utils.StaticObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Jsonable {
    /**
     * Random for new notes; JsonParser resolves the note folder and file from it, and renewalNote
     * replaces it.
     */
    private UUID noteId;
    /**
     * Cache of Page objects keyed by page id, filled lazily by getPageById, so it may hold fewer
     * entries than pageIdList.
     */
    private Hashtable<String, Page> pageTable;
    /**
     * 1 when the audio settings are the defaults 8000/1/8 and 2 otherwise; only version 2 stores
     * the three audio fields in JSON.
     */
    private int dbVersion;
    private NoteInfo noteInfo;
    /**
     * Page order of the note; the JSON page list is written and read in this order.
     */
    private LinkedList<String> pageIdList;
    /**
     * After a step forward the cursor sits just after the current page, and after a step back just
     * before it. Any structural change to pageIdList made other than through this iterator leaves
     * it unusable, which is why the editing methods build a new one.
     */
    private ListIterator<String> pageIterator;
    private int sampleRate = 8000;
    private short channel = 1;
    private short bitSamples = 8;
    private String masterSerial = "";
    private String clientSerial = "";
    private String limitDate = "";

    /**
     * Direction of the last iterator step: 0 for a fresh iterator, 1 after next() and -1 after
     * previous(). Methods read it to take one extra step so the cursor is on the expected side of
     * the current page.
     */
    private int pageMoveOrientation = 0;
    /**
     * Index of the page shown; -1 before any page has been added or visited.
     */
    private int currentPageIndex = -1;


    /**
     * One note held statically for sharing between callers; nothing in this class sets it on its
     * own.
     */
    private static Note mNote;
    public static void setNote(Note note){
        mNote = note;
    }
    public static Note getNote(){
        return mNote;
    }

    /**
     * Collects size, name, background, recording settings and an optional PDF. build() creates the
     * note and, if a PDF was given, adds one page per PDF page, leaving the outcome in
     * buildResult.
     */
    public static class Builder {
        private File pdfFile = null;
        private int width;
        private int height;
        private String mName;
        private String defaultBackgroundName;
        private RecordSettingData recordSettingData;

        /**
         * Outcome of the last build. The note is returned even when this holds an error, keeping
         * whatever pages were created before the failure.
         */
        public FILE_WRITE_ERROR buildResult = FILE_WRITE_ERROR.OK;

        /**
         * For a missing file, pdfFile is cleared before the IllegalArgumentException is thrown, so
         * a later build() makes a note without PDF pages.
         */
        public Builder setPdfFile(File file) {
            this.pdfFile = file;
            if (this.pdfFile.exists() == false) {
                this.pdfFile = null;
                throw new IllegalArgumentException();
            }
            return this;
        }

        public Builder setPdfPath(String path) {
            this.pdfFile = new File(path);
            if (this.pdfFile.exists() == false) {
                this.pdfFile = null;
                throw new IllegalArgumentException();
            }
            return this;
        }

        /**
         * Stores the resource name that BitmapCache reports for the id, not the id itself.
         */
        public Builder setDefaultBackgroundId(int id) {
            this.defaultBackgroundName = BitmapCache.getInstance().getResourceName(id);
            return this;
        }

        public Builder setDefaultBackGroundName(String name) {
            this.defaultBackgroundName = name;
            return this;
        }

        public Builder setName(String name) {
            this.mName = name;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRecordSetting(RecordSettingData recordSettingData) {
            this.recordSettingData = recordSettingData;
            return this;
        }

        /**
         * Width and height are used as set; if the setters were never called they stay 0.
         */
        public Note build() {
            NoteInfo noteInfo = new NoteInfo(mName,
                    width, height, defaultBackgroundName);
            Note note = new Note(noteInfo, recordSettingData);

            if (pdfFile != null) {
                buildResult = note.createPdfPages(pdfFile, null);
            } else {
                buildResult = FILE_WRITE_ERROR.OK;
            }
            return note;
        }

        /**
         * Same as build(), but sends progress messages to progressHandler while PDF pages are
         * created; a null handler sends none.
         */
        public Note build(Handler progressHandler) {
            NoteInfo noteInfo = new NoteInfo(mName, width, height, defaultBackgroundName);
            Note note = new Note(noteInfo, recordSettingData);

            if (pdfFile != null) {
                buildResult = note.createPdfPages(pdfFile, progressHandler);
            } else {
                buildResult = FILE_WRITE_ERROR.OK;
            }
            return note;
        }
    }

    /**
     * Loads a saved note by id. If the file is missing or does not parse to an object, it returns
     * early and leaves the page list, table and info null. initIterator is not called here, so
     * initIterator or moveToPage must run before stepping.
     */
    public Note(UUID noteId) throws JSONException {
        this.noteId = noteId;
        File noteFile = JsonParser.getNoteFile(noteId);

        if (noteFile.exists() == false) {
            //TODO: エラー処理(ファイルが存在しない場合)
            return;
        }

        JSONObject noteJsonObject = (JSONObject) JsonParser.parse(noteFile);
        if (noteJsonObject == null) {
            //TODO: エラー処理(jsonの形式がおかしい場合)
            return;
        }
        // A missing key makes getInt and the other getters throw JSONException.
        dbVersion = noteJsonObject.getInt(Name.DB_VERSION);

        noteInfo = new NoteInfo(noteJsonObject.getJSONObject(Name.NOTE_INFO));

        pageIdList = new LinkedList<String>();
        pageTable = new Hashtable<String, Page>();
        JSONArray pageArray = noteJsonObject.getJSONArray(Name.PAGE_LIST);
        int length = pageArray.length();
        for (int i = 0; i < length; i++) {
            String uuid = pageArray.getString(i);
            pageIdList.add(uuid);
        }

        // Version 1 files carry no audio fields, so the defaults are used.
        if (dbVersion > 1) {
            sampleRate = noteJsonObject.getInt(Name.SAMPLE_RATE);
            channel = (short) noteJsonObject.getInt(Name.CHANNEL);
            bitSamples = (short) noteJsonObject.getInt(Name.BITS_PER_SAMPLE);
        } else {
            sampleRate = 8000;
            channel = 1;
            bitSamples = 8;
        }

        // Client serial and limit date are read only when the master serial key exists, matching
        // save(), which writes all three together; if only the master key is present, getString
        // throws.
        if (noteJsonObject.has(Name.MASTER_SERIAL)) {
            masterSerial = noteJsonObject.getString(Name.MASTER_SERIAL);
            clientSerial = noteJsonObject.getString(Name.CLIENT_SERIAL);
            limitDate = noteJsonObject.getString(Name.LIMIT_DATE);
        } else {
            masterSerial = "";
            clientSerial = "";
            limitDate = "";
        }

    }

    /**
     * Creates an empty note with a new random id; a null recordSettingData means the defaults of
     * 8000 Hz, 1 channel and 8 bits.
     */
    public Note(NoteInfo noteInfo, RecordSettingData recordSettingData) {
        if (recordSettingData != null) {
            sampleRate = recordSettingData.getSampleRate();
            channel = recordSettingData.getChannel();
            bitSamples = recordSettingData.getBitSamples();
        } else {
            sampleRate = 8000;
            channel = 1;
            bitSamples = 8;
        }

        //기본 녹음설정(8000Hz, 1채널, 8bit)일 경우에만 dbVersion 1
        if (sampleRate == 8000 && channel == 1 && bitSamples == 8) {
            dbVersion = 1;
        } else {
            dbVersion = 2;
        }

        this.noteInfo = noteInfo;
        noteId = UUID.randomUUID();
        pageIdList = new LinkedList<String>();
        pageTable = new Hashtable<String, Page>();
        // A new note starts with a fresh iterator over the empty list, so the first addPageLast or
        // addPageNext puts its page at index 0.
        initIterator();
    }

    public Note(String noteId) throws JSONException {
        this(UUID.fromString(noteId));
    }

    /**
     *
     * Note객체에 저장되고있는 PageData를 clear하는 메소드.
     * Page갯수가 많을경우(일정갯수이상) 쓰레드로 옮길필요성이 있음.
     */
    public void clearAllPageData() {
        // Only cached pages get clearOLEvent; ids that were never loaded have no table entry.
        for (int i = 0; i < size(); i++) {
            String pageId = pageIdList.get(i);
            Page page = pageTable.get(pageId);
            if(page!=null) {
                page.clearOLEvent();
            }
        }
        // Afterwards the table is empty and the iterator is null, so moveToPage or initIterator
        // must run before getNextPage, getPrevPage or the add methods. Pages are rebuilt on demand
        // by getPageById.
        pageTable.clear();
        pageIterator = null;
    }

    /**
     * Builder객체에 설정되있는 pdf파일 경로로부터 파일객체를 얻은뒤 그 파일개채로부터
     * Page들을 생성. 생성된 페이지리스트 모두 table에 추가.
     *
     * @param pdfFile
     * @param progressHandler
     * @return
     */
    private FILE_WRITE_ERROR createPdfPages(File pdfFile,
                                            Handler progressHandler) {
        // If the PDF cannot be opened, the method returns PDF_ERROR without adding any page.
        PdfDocumentManager pdfMng = PdfDocumentManager.getInstance();
        try {
            pdfMng.open(pdfFile.getAbsolutePath());
        } catch (PdfException e) {
            //TODO: 파일이 없다던가 열수없는 파일에 대한 예외처리.
            return FILE_WRITE_ERROR.PDF_ERROR;
        }
        int count = pdfMng.getMaxPage();

        // Declared outside the loop, so after the loop it holds the orientation of the last
        // rendered PDF page, which picks the note-wide page resource below; with zero pages it
        // stays false.
        boolean isHorizontal = false;
        if (count != 0) {
            Canvas tempcanvas = null;
            for (int i = 0; i < count; i++) {
                // Pages the manager cannot move to are skipped, so the note may get fewer pages
                // than count.
                if (pdfMng.move(i)) {
                    int width = noteInfo.getPageWidth();
                    int height = noteInfo.getPageHeight();
                    // Every background has the note's page size, whatever the size of the PDF
                    // page.
                    Bitmap background = Bitmap.createBitmap(width,
                            height, Bitmap.Config.ARGB_8888);
                    tempcanvas = new Canvas(background);

                    // Landscape PDF page: the landscape template is drawn first, the bitmap is
                    // rotated 90 degrees before the PDF page is drawn into it, and then it is
                    // rotated back by -90 for storage.
                    if (pdfMng.getPageWidth() > pdfMng.getPageHeight()) {
                        isHorizontal = true;
                        Bitmap temp2;
                        tempcanvas.drawBitmap(BitmapCache.getInstance().get(
                                JsonParser.getPackageName() + ":drawable/style_10"),
                                null,
                                new Rect(0, 0, width, height),
                                StaticObject.getFilterPaint());

                        temp2 = Utils.imgRotate(background, 90);

                        pdfMng.draw(temp2);

                        background = Utils.imgRotate(temp2, -90);

                    } else {
                        isHorizontal = false;
                        tempcanvas.drawBitmap(BitmapCache.getInstance().get(
                                JsonParser.getPackageName() + ":drawable/style_01"),
                                null,
                                new Rect(0, 0, width, height),
                                StaticObject.getFilterPaint());

                        pdfMng.draw(background);
                    }

                    try {
                        Page page = new Page("page" + i, width,
                                height, background, isHorizontal);
                        // addPageLast also rebuilds the iterator and moves currentPageIndex, so
                        // sequential appends on a new note leave the last created page current.
                        addPageLast(page);
                        //1000분률로 환산된 퍼센테이지를 메시지로 전송처리.
                        if (progressHandler != null) {
                            Message msg = progressHandler
                                    .obtainMessage();
                            Bundle bundle = new Bundle();
                            // Progress in tenths of a percent. With count 3 and i 0, per is 333
                            // and the string is "33.3"; the last page always gives "100.0".
                            int per = ((i + 1) * 1000 / count);
                            bundle.putString(
                                    "PerStr",
                                    String.valueOf(per / 10) + "."
                                            + (per % 10));
                            msg.setData(bundle);
                            progressHandler.sendMessage(msg);
                        }
                        // Frees the page's in-memory resources after it is added; the Page object
                        // itself stays in pageTable.
                        page.releaseResource();
                    } catch (IOException e) {
                        //TODO: 용량 부족 에러처리.
                        return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
                    }
                }
            }
        }

        // Later blank pages use this resource, chosen by the orientation of the last rendered
        // page.
        if (isHorizontal) {
            //landscape
            noteInfo.setPageResource(JsonParser.getPackageName() + ":drawable/style_10");
        } else {
            //default style
            noteInfo.setPageResource(JsonParser.getPackageName() + ":drawable/style_01");
        }
        return FILE_WRITE_ERROR.OK;
    }

    /**
     * pageTable과 pageIdList는 미리 초기화 되있을 것.
     *
     * @param pdfFileName
     * @param progressHandler
     * @return
     */
    public FILE_WRITE_ERROR insertPdfPages(String pdfFileName,
                                           Handler progressHandler) {
        // Inserts the PDF pages right after the current page. Navigation must already have
        // positioned the iterator, and progressHandler must be non-null because it is used here
        // without a check.
        File pdfFile = new File(pdfFileName);
        PdfDocumentManager pdfMng = PdfDocumentManager.getInstance();
        try {
            pdfMng.open(pdfFile.getAbsolutePath());
        } catch (PdfException e) {
            //TODO: 파일이 없다던가 열수없는 파일에 대한 예외처리.
            return FILE_WRITE_ERROR.PDF_ERROR;
        }
        int count = pdfMng.getMaxPage();
        if (count != 0) {
            Canvas tempcanvas = null;

            // After a backward step the cursor is before the current page. One next() moves it
            // past that page, so nextIndex below is currentPageIndex + 1.
            if(pageMoveOrientation==-1) {
                pageIterator.next();
                pageMoveOrientation = 1;
            }
            // Example: with the current page at 3, index is 4, the slot the first inserted PDF
            // page takes and the page that becomes current.
            int index = pageIterator.nextIndex();
            //인덱스 3의 페이지가 다음엔 4가 됨
            //첫번째페이지는 0번째 페이지를 의미함

            ArrayList<Page> tempInsertPageAry = new ArrayList<Page>();

            // Pages are collected first and put into the list only after every page succeeds, so a
            // failure leaves pageIdList untouched.
            for (int i = 0; i < count; i++) {
                if (pdfMng.move(i)) {
                    int width = noteInfo.getPageWidth();
                    int height = noteInfo.getPageHeight();
                    Bitmap background = Bitmap.createBitmap(width,
                            height, Bitmap.Config.ARGB_8888);
                    tempcanvas = new Canvas(background);
                    boolean isHorizontal;
                    if (pdfMng.getPageWidth() > pdfMng.getPageHeight()) {
                        isHorizontal = true;
                        Bitmap temp2;
                        tempcanvas.drawBitmap(BitmapCache.getInstance().get(
                                JsonParser.getPackageName() + ":drawable/style_10"),
                                null,
                                new Rect(0, 0, width, height),
                                StaticObject.getFilterPaint());

                        temp2 = Utils.imgRotate(background, 90);

                        pdfMng.draw(temp2);

                        background = Utils.imgRotate(temp2, -90);

                    } else {
                        isHorizontal = false;
                        tempcanvas.drawBitmap(BitmapCache.getInstance().get(
                                JsonParser.getPackageName() + ":drawable/style_01"),
                                null,
                                new Rect(0, 0, width, height),
                                StaticObject.getFilterPaint());

                        pdfMng.draw(background);
                    }
                    try {
                        Page page = new Page("page" + i, width,
                                height, background, isHorizontal);
                        tempInsertPageAry.add(page);
                        Message msg = progressHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        int per = ((i + 1) * 1000 / count);
                        bundle.putString("PerStr",
                                String.valueOf(per / 10) + "."
                                        + (per % 10));
                        msg.setData(bundle);
                        page.releaseResource();
                        progressHandler.sendMessage(msg);
                    } catch (IOException e) {
                        //TODO: 용량 부족 에러처리.
                        //임시로 만들어졌던 페이지 지우기
                        //현재까지의 진행단계를 현재페이지로 맞추기
                        for(Page page : tempInsertPageAry) {
                            // Deletes the folders of the pages created so far, found by each
                            // page's id. The list was never changed, so only the iterator needs
                            // rebuilding at the current page.
                            JsonParser.deleteFile(JsonParser.getPageFolder(UUID.fromString(page.getId())));
                        }
                        pageIterator = pageIdList.listIterator(currentPageIndex);
                        pageIterator.next();
                        pageMoveOrientation = 1;
                        return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
                    }
                }
            }
            // Each addPageNext inserts through the iterator right after the page added before it,
            // so the PDF order is kept and the iterator stays valid.
            for(Page page : tempInsertPageAry){
                addPageNext(page);
            }
            tempInsertPageAry.clear();
            // The counter raised by addPageNext is overwritten so the first inserted page becomes
            // current, and the iterator is rebuilt just after that page.
            currentPageIndex = index;
            pageIterator = pageIdList.listIterator(currentPageIndex);
            pageIterator.next();
            pageMoveOrientation = 1;
            //iterator구성시 한번의 다음스텝을 쥼으로써 원활한 추가를 꾀함.

        }
        return FILE_WRITE_ERROR.OK;
    }

    @SuppressLint("NewApi")
    public void save() throws IOException {

        // Writes the note file from scratch in this order: version, audio fields (version 2 only),
        // serial fields (only when a master serial is set), page list, note info. Which keys are
        // present must stay in step with the loading constructor.
        File noteFile = JsonParser.getNoteFile(noteId);
        FileWriter noteFileWriter = new FileWriter(noteFile);
        try {
            noteFileWriter.flush();
            JsonWriter noteJsonWriter = new JsonWriter(noteFileWriter);
            noteJsonWriter.flush();

            noteJsonWriter.beginObject();
            noteJsonWriter.name(Name.DB_VERSION).value(dbVersion);

            if (dbVersion > 1) {
                noteJsonWriter.name(Name.SAMPLE_RATE).value(sampleRate);
                noteJsonWriter.name(Name.CHANNEL).value(channel);
                noteJsonWriter.name(Name.BITS_PER_SAMPLE).value(bitSamples);
            }

            // A client serial is written only together with a non-empty master serial, so a client
            // serial set alone is not kept across a reload.
            if (masterSerial != null && masterSerial.length() > 0) {
                noteJsonWriter.name(Name.MASTER_SERIAL).value(masterSerial);
                noteJsonWriter.name(Name.CLIENT_SERIAL).value(clientSerial);

                if (limitDate != null && limitDate.length() > 0) {
                    noteJsonWriter.name(Name.LIMIT_DATE).value(limitDate);
                } else {
                    // An empty limit date is still written, so the loader's getString finds the
                    // key.
                    noteJsonWriter.name(Name.LIMIT_DATE).value("");
                }
            }

            noteJsonWriter.name(Name.PAGE_LIST);
            noteJsonWriter.beginArray();

            for (String pageId : pageIdList) {
                noteJsonWriter.value(pageId);
            }

            noteJsonWriter.endArray();

            noteJsonWriter.name(Name.NOTE_INFO);
            noteInfo.save(noteJsonWriter);

            noteJsonWriter.endObject();

            noteJsonWriter.flush();
            noteFileWriter.flush();
            // Closing the JsonWriter also closes the FileWriter; the finally block closes the
            // FileWriter again if writing failed earlier.
            noteJsonWriter.close();
        } finally {
            noteFileWriter.close();
        }
    }

    /**
     * Ignores the given writer and writes the note's own file through save().
     */
    @Override
    @Deprecated
    public void save(JsonWriter jsonWriter) throws IOException {
        save();
    }

    @Override
    public JSONObject getObject() throws JSONException {
        // Builds the same layout as save(), except that the serial and limit-date fields are not
        // included.
        JSONArray pageArray = new JSONArray();

        for (String pageId : pageIdList) {
            pageArray.put(pageId);
        }

        JSONObject jsonObject = null;
        if (dbVersion > 1) {
            jsonObject = new JSONObject()
                    .put(Name.DB_VERSION, dbVersion)
                    .put(Name.SAMPLE_RATE, sampleRate)
                    .put(Name.CHANNEL, channel)
                    .put(Name.BITS_PER_SAMPLE, bitSamples)
                    .put(Name.NOTE_INFO, noteInfo.getObject())
                    .put(Name.PAGE_LIST, pageArray);
        } else {
            jsonObject = new JSONObject()
                    .put(Name.DB_VERSION, dbVersion)
                    .put(Name.NOTE_INFO, noteInfo.getObject())
                    .put(Name.PAGE_LIST, pageArray);
        }

        return jsonObject;
    }

    /**
     * Puts the cursor before the first page with no direction; currentPageIndex is left unchanged.
     */
    public void initIterator(){
        pageIterator = pageIdList.listIterator();
        pageMoveOrientation = 0;
    }

    public void addPageLast(Page page) {
        // index is read before the append, so currentPageIndex becomes the iterator's former next
        // position. That is the new page only when the cursor was at the end of the list, as
        // during PDF import on a new note. For example, with pages A and B and the cursor after B,
        // index is 2, the new page.
        int index = pageIterator.nextIndex();
        pageIdList.add(page.getId());
        pageTable.put(page.getId(), page);

        currentPageIndex = index;
        // Appending through the list invalidates the old iterator, so a new one is built and moved
        // past the current page.
        pageIterator = pageIdList.listIterator(index);
        pageIterator.next();
        pageMoveOrientation = 1;
    }

    /**
     * Removes the page at location, deletes its folder and keeps a valid current page. Removing
     * the current page shows the page that moves into its index, or the previous page if it was
     * last. Removing the only page first appends a blank page so the note never becomes empty, and
     * returns false with nothing removed if that page cannot be built. Example: with A, B, C and C
     * current, removing 2 makes B current at 1, and removing 0 keeps C current at 1.
     */
    public boolean removePage(int location) {
        //삭제한 페이지를 보여줄 페이지를 정해야함.
        //삭제한페이지가 마지막 페이지라면 뒤로가서 보여줄것.
        boolean result = true;
        int index = currentPageIndex;
        // Aligns the cursor just after the current page so hasNext below asks whether a page
        // follows it.
        if(pageMoveOrientation==-1){
            pageIterator.next();
        }

        if (location == currentPageIndex) {
            if (!pageIterator.hasNext()) {
                if (currentPageIndex > 0) {
                    index--;
                } else {
                    // The blank page is appended at index 1, so once the original page 0 is
                    // removed it sits at index 0, which index still holds.
                    Page page = createLastPage("noname");
                    if (page == null) {
                        pageIterator = pageIdList.listIterator(currentPageIndex);
                        pageIterator.next();
                        pageMoveOrientation = 1;
                        return false;
                    }
                }
            }
        } else if (location < currentPageIndex) {
            index--;
        }

        // Removing through the list invalidates pageIterator, which is rebuilt below at the chosen
        // index.
        String id = pageIdList.remove(location);
        File pageFolder = JsonParser.getPageFolder(UUID.fromString(id));
        JsonParser.deleteFile(pageFolder);
        pageTable.remove(id);

        currentPageIndex = index;
        pageIterator = pageIdList.listIterator(currentPageIndex);
        pageIterator.next();
        pageMoveOrientation = 1;

        return result;
    }



    /**
     * 파일시스템에서 실제 pagefolder위치 이동이 일어나는것이 아니라
     * pageIdList 정렬화만 일어난다.
     * toPosition을 목적위치의 index라고 가정한다.
     *
     * @param fromPosition
     * @param toPosition
     * @return 이동후 현재페이지 index, 저장 실패시 -999
     */
    public int movePagePosition(int fromPosition, int toPosition) {
        // Snapshot of the order, restored if saving fails. toPosition is an insertion index in the
        // list before removal: the page is inserted there first and then the original is removed,
        // so a forward move places it at toPosition - 1. Example: moving 0 to 3 in A, B, C, D
        // gives B, C, A, D with A at 2.
        LinkedList<String> tempPageIDList = new LinkedList<String>(pageIdList);
        String tempPageId = pageIdList.get(fromPosition);
        pageIdList.add(toPosition, tempPageId);
        int newCurrentPageIdx=currentPageIndex;
        // In the checks below, a product of the two differences under zero means the current page
        // lies strictly between from and to and shifts by one. Example: moving 0 to 3 with current
        // 2 gives (2)(-1) < 0, so current becomes 1, where C now is; moving 3 to 1 with current 1
        // makes current 2.
        if(fromPosition==currentPageIndex){
            if(fromPosition > toPosition){
                //이전으로 옮겨갈경우.
                newCurrentPageIdx = toPosition;
            } else {
                //다음으로 이동하는경우
                newCurrentPageIdx = toPosition-1;
            }
        } else if(toPosition < fromPosition && (currentPageIndex == toPosition || (currentPageIndex - fromPosition) * (currentPageIndex - toPosition) < 0)){
            //단순히 이동전에 페이지가 리스트 이동으로 인해
            //뒤로 밀리는경우
            newCurrentPageIdx = currentPageIndex+1;
        } else if(toPosition > fromPosition && (currentPageIndex - fromPosition) * (currentPageIndex - toPosition) < 0){
            //현재페이지가 이동으로 인하여 이전으로 끌려오는경우
            newCurrentPageIdx = currentPageIndex-1;
        }
        // A backward move pushed the original one place right, so it is removed at fromPosition +
        // 1.
        if (toPosition < fromPosition) {
            pageIdList.remove(fromPosition+1);
        } else {
            pageIdList.remove(fromPosition);
        }

        // The new order is saved at once. On failure the snapshot is restored, the iterator is
        // rebuilt at the unchanged current index and -999 is returned. On success the iterator is
        // rebuilt after the new position and that index is returned, without assigning the
        // currentPageIndex field.
        try {
            save();
        } catch (IOException e) {
            //saving중에 문제가 생겼을경우 원래대로 리턴.
            pageIdList.clear();
            pageIdList = new LinkedList<String>(tempPageIDList);
            pageIterator = pageIdList.listIterator(currentPageIndex);
            pageIterator.next();
            pageMoveOrientation = 1;
            return -999;
        }

        //수정을 가할수있는 DB에서 무결성유지를 위한 약속은 메소드 시작시
        //새로운 리스트를 만들고 문제발생시 교체해주는 작업을 수행하는것으로 한다.
        pageIterator = pageIdList.listIterator(newCurrentPageIdx);
        pageIterator.next();
        pageMoveOrientation = 1;
        return newCurrentPageIdx;
    }

    /**
     * Loads and caches the page if needed; does not move the iterator or currentPageIndex.
     */
    public Page getPage(int index) {
        String pageId = pageIdList.get(index);
        return getPageById(pageId);
    }

    /**
     * Inserts right after the current page through the iterator's own add, which keeps the
     * iterator valid and leaves the cursor after the new page, which becomes current. Example:
     * with A, B and A current, adding X gives A, X, B with current 1; on an empty new note X lands
     * at 0 and the counter goes from -1 to 0.
     */
    public void addPageNext(Page page) {
        if(pageMoveOrientation==-1){
            pageIterator.next();
        }
        currentPageIndex++;

        pageMoveOrientation = 1;
        pageIterator.add(page.getId());

        pageTable.put(page.getId(), page);
    }

    public int getPageIndex() {
        return currentPageIndex;
    }

    /**
     * 현재 페이지를 가져오고 포인터를 다음 페이지로 넘기는 메소드
     * @return 현재 페이지
     */
    public Page getNextPage() {
        // After a backward step the cursor sits before the current page, so one next() skips over
        // it and the following next() returns the page after it. Example: moveToPage(1) on A, B, C
        // leaves the cursor at 2, so this returns C and sets the index to 2. At the end it returns
        // null and keeps the index.
        if(pageMoveOrientation == -1) {
            pageIterator.next();
        }
        pageMoveOrientation = 1;

        Page page;
        if (!pageIterator.hasNext()) {
            page = null;
        } else {

            currentPageIndex = pageIterator.nextIndex();
            String pageId = pageIterator.next();
            page = getPageById(pageId);
        }
        return page;
    }

    /**
     * 현재 페이지를 가져오고 포인터를 이전 페이지로 넘기는 메소드
     * @return 현재 페이지
     */
    public Page getPrevPage() {
        // Mirrors getNextPage: after a forward step one previous() moves the cursor before the
        // current page, so the next previous() returns the page before it. At the first page it
        // returns null, with the direction still set to -1.
        if(pageMoveOrientation == 1) {
            pageIterator.previous();
        }
        pageMoveOrientation = -1;

        Page page;
        if (!pageIterator.hasPrevious()) {
            page = null;
        } else {
            currentPageIndex = pageIterator.previousIndex();
            String pageId = pageIterator.previous();
            page = getPageById(pageId);
        }
        return page;
    }

    /**
     *
     * @param index
     * @return currentIndex 를 index로 변경하고 iterator를 초기화 시킨다.
     */
    public Page moveToPage(int index){
        // index must be 0 to size() - 1; otherwise listIterator or next() throws.
        currentPageIndex = index;
        pageIterator = pageIdList.listIterator(currentPageIndex);
        pageIterator.next();
        pageMoveOrientation = 1;

        String pageId = pageIdList.get(index);
        return getPageById(pageId);
    }

    /**
     * On a cache miss it builds a Page from the id and caches it. On JSONException it prints the
     * trace and returns null without caching, so the next call tries again.
     */
    private Page getPageById(String pageId) {
        Page page = pageTable.get(pageId);
        if (page == null) {
            try {
                page = new Page(pageId);
                pageTable.put(pageId, page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    public int size() {
        return pageIdList.size();
    }

    public long getPageRunTimeByIndex(int pageIndex) {
        return getPage(pageIndex).getRunTime();
    }

    public FILE_WRITE_ERROR exportPage(String path, int... pageNums) {
        File file = new File(path);
        return exportPage(file, false, null, null, pageNums);


    }


    /**
     * Protected export: the master serial, plus the limit date if non-null, go into the exported
     * note file.
     */
    public FILE_WRITE_ERROR exportPageWithProtect(String path, String masterSerial, String limitDate, int... pageNums) {
        File file = new File(path);
        return exportPage(file, true, masterSerial, limitDate, pageNums);
    }

    /**
     * 지정된 페이지들과 노트정보를 암호화된 zip 파일로 내보낸다.
     * @param file	내보낼 파일
     * @param protect	보안 적용 여부
     * @param masterSerial	if protect==true then not null;
     * @param limitDate	if protect==true then nullable;
     * @param pageNums	exportPage를 위한 페이지 선언.
     * @return
     */
    public FILE_WRITE_ERROR exportPage(File file, boolean protect, String masterSerial, String limitDate, int... pageNums) {
        // The working folder tempLec on external storage gets Notes and Pages subfolders, which
        // become the zip's top-level folders; every return path below deletes it.
        File tempLecFolder = new File(Environment.getExternalStorageDirectory(), "tempLec");
        tempLecFolder.mkdir();
        File lecNoteFolder = new File(tempLecFolder, "Notes");
        lecNoteFolder.mkdir();
        File lecPageFolder = new File(tempLecFolder, "Pages");
        lecPageFolder.mkdir();

        // A second, unsaved note with a new id, the same NoteInfo object and the same audio
        // settings. Its list gets the chosen ids while the page folders are copied as they are, so
        // exported pages keep their ids.
        Note exportNote = new Note(noteInfo, new RecordSettingData(sampleRate, channel, bitSamples));

        int pageNumsCount = pageNums.length;

        String[] pageIds = new String[pageNumsCount];
        for (int i = 0; i < pageNumsCount; i++) {
            // Each index must be valid for this note. Ids are listed in the order of pageNums, and
            // a repeated index lists a page twice.
            int index = pageNums[i];
            pageIds[i] = pageIdList.get(index);
            exportNote.pageIdList.add(pageIds[i]);
            File tempPageFolder = JsonParser.getPageFolder(UUID.fromString(pageIds[i]));

            try {
                Utils.copyFile(tempPageFolder, new File(lecPageFolder, tempPageFolder.getName()));
            } catch (FileNotFoundException e) {
                JsonParser.deleteFile(tempLecFolder);
                return FILE_WRITE_ERROR.FILE_NOT_FOUND;
            } catch (IOException e) {
                JsonParser.deleteFile(tempLecFolder);
                return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
            }
        }

        // Serial and limit date are set on the export note only; this note's own fields are not
        // touched.
        if (protect) {
            exportNote.setSerialNo(masterSerial, true);
            if (limitDate != null) {
                exportNote.setLimitDate(limitDate);
            }
        }

        // The export note is saved to its own folder in the note directory, copied into Notes and
        // then deleted there, so it does not remain as a note of its own.
        File noteFolder = JsonParser.getNoteFolder(exportNote.getUUID());
        try {
            exportNote.save();
        } catch (IOException e) {
            JsonParser.deleteFile(noteFolder);
            JsonParser.deleteFile(tempLecFolder);
            return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
        }

        try {
            Utils.copyFile(noteFolder, new File(lecNoteFolder, noteFolder.getName()));
        } catch (FileNotFoundException e) {
            JsonParser.deleteFile(noteFolder);
            JsonParser.deleteFile(tempLecFolder);
            return FILE_WRITE_ERROR.FILE_NOT_FOUND;
        } catch (IOException e) {
            JsonParser.deleteFile(noteFolder);
            JsonParser.deleteFile(tempLecFolder);
            return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
        }

        JsonParser.deleteFile(noteFolder);

        // Deflate at maximum level with standard zip encryption; the password differs between
        // protected and plain exports.
        ZipParameters zipParam = new ZipParameters();
        zipParam.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zipParam.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
        zipParam.setEncryptFiles(true);
        zipParam.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        //Export Zip Password 설정
        if (protect) {
            zipParam.setPassword("<PROTECT_ZIP_PASSWORD>");
        } else {
            zipParam.setPassword("<EXPORT_ZIP_PASSWORD>");
        }

        try {
            // A zip error deletes the partly written target file as well as the working folder.
            ZipFile zipFile = new ZipFile(file);
            zipFile.addFolder(lecNoteFolder, zipParam);
            zipFile.addFolder(lecPageFolder, zipParam);
        } catch (ZipException e) {
            JsonParser.deleteFile(file);
            JsonParser.deleteFile(tempLecFolder);
            return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
        }

        JsonParser.deleteFile(tempLecFolder);

        return FILE_WRITE_ERROR.OK;

    }

    /**
     * Stores the client serial on this note, saves it and zips the folder that
     * JsonParser.getDefaultNoteDirectory() returns, using the protected password. A failed save
     * does not stop the zipping, and either failure makes the result false. Because save() writes
     * serials only with a master serial, the client serial reaches the file only if a master
     * serial is already set.
     */
    public boolean exportWithClientSerial(File file, String serial) {
        boolean result = true;
        setSerialNo(serial, false);
        try {
            save();
        } catch (IOException e1) {
            e1.printStackTrace();
            result = false;
        }
        ZipParameters zipParam = new ZipParameters();
        zipParam.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zipParam.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
        zipParam.setEncryptFiles(true);
        zipParam.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        zipParam.setPassword("<PROTECT_ZIP_PASSWORD>");

        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.addFolder(
                    JsonParser.getDefaultNoteDirectory(), zipParam);
        } catch (ZipException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean checkSerialMatch(String serialNo) {
        // A null or empty stored serial never matches, and a null serialNo returns false because
        // equals(null) is false.
        if ((hasSerial(true) && this.masterSerial.equals(serialNo)) || (hasSerial(false) && this.clientSerial.equals(serialNo))) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty serial counts as absent.
     */
    public boolean hasSerial(boolean isMaster) {
        boolean result = true;
        if (isMaster) {
            if (masterSerial == null || masterSerial.length() < 1) {
                result = false;
            }
        } else {
            if (clientSerial == null || clientSerial.length() < 1) {
                result = false;
            }
        }
        return result;
    }

    public boolean hasLimitDate() {
        if(limitDate==null || limitDate.length()<1) {
            return false;
        }
        return true;
    }

    //현재 날짜(년/월/일)가 제한일 이내이거나 제한일이 없으면 true
    public boolean checkLimitDate(String currentDate) {
        // Both strings must be year/month/day with numeric parts, or parsing throws. Year is
        // compared first, then month, then day, and the limit day itself still counts as valid.
        boolean result = false;
        if (hasLimitDate()) {
            String[] currentDateStrs = currentDate.split("/");
            int currentYear = Integer.parseInt(currentDateStrs[0]);
            int currentMonth = Integer.parseInt(currentDateStrs[1]);
            int currentDay = Integer.parseInt(currentDateStrs[2]);

            String[] limitDateStr = limitDate.split("/");
            int limitYear = Integer.parseInt(limitDateStr[0]);
            int limitMonth = Integer.parseInt(limitDateStr[1]);
            int limitDay = Integer.parseInt(limitDateStr[2]);

            if (currentYear < limitYear) {
                result = true;
            } else if (currentYear == limitYear) {
                if (currentMonth < limitMonth) {
                    result = true;
                } else if (currentMonth == limitMonth) {
                    if (currentDay <= limitDay) {
                        result = true;
                    }
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    public void setName(String name) {
        noteInfo.setNoteName(name);
    }

    public String getName() {
        return noteInfo.getNoteName();
    }

    /**
     * Returns a new object built from the stored values on each call.
     */
    public RecordSettingData getRecoredSettingData() {
        return new RecordSettingData(sampleRate, channel, bitSamples);
    }

    public String getId() {
        return noteId.toString();
    }

    public UUID getUUID() {
        return noteId;
    }

    /**
     * Deletes the note folder and every listed page folder, then empties the list and cache. The
     * iterator is not rebuilt, so stepping needs initIterator afterwards.
     */
    public void delete() {
        File noteFolder = JsonParser.getNoteFolder(noteId);
        JsonParser.deleteFile(noteFolder);
        for (String pageID : pageIdList) {
            File pageFolder = JsonParser.getPageFolder(
                    UUID.fromString(pageID));
            JsonParser.deleteFile(pageFolder);
        }
        pageIdList.clear();
        pageTable.clear();
    }

    /**
     * Builds a blank page with the note's size and current page resource and appends it with
     * addPageLast; if the builder returns null, nothing is added and null is returned.
     */
    public Page createLastPage(String name) {
        Page.Builder pageBuilder = new Page.Builder()
                .setBackGroundName(noteInfo.getPageResource())
                .setWidth(noteInfo.getPageWidth())
                .setHeight(noteInfo.getPageHeight())
                .setName(name);
        Page page = pageBuilder.build();
        if (page != null) {
            addPageLast(page);
        }
        return page;
    }

    /**
     * Builds the same blank page as createLastPage, but inserts it after the current page and
     * makes it current.
     */
    public Page createNewPage(String name){
        Page.Builder pageBuilder = new Page.Builder()
                .setBackGroundName(noteInfo.getPageResource())
                .setWidth(noteInfo.getPageWidth())
                .setHeight(noteInfo.getPageHeight())
                .setName(name);
        Page page = pageBuilder.build();
        if(page != null){
            addPageNext(page);
        }
        return page;
    }

    /**
     * Gives every page and the note fresh ids by renaming their folders, then applies the new name
     * and saves under the new id. renameTo results are not checked. Cached Page objects stay keyed
     * by the old ids, so lookups by the new ids build new Page objects.
     */
    public String renewalNote(String newNoteName) throws JSONException, IOException {
        int length = pageIdList.size();

        String oldNoteUuid = noteId.toString();
        File pagePath;
        for (int i = 0; i < length; i++) {
            String uuid = UUID.randomUUID().toString();

            //PageFolder객체의 이름변경을 통한 id 재지정
            String oldPageUuid = pageIdList.get(i);
            pagePath = new File(JsonParser.getDefaultPageDirectory(), oldPageUuid);
            pagePath.renameTo(new File(JsonParser.getDefaultPageDirectory(), uuid));
            pageIdList.set(i, uuid);
        }

        noteId = UUID.randomUUID();

        pagePath = new File(JsonParser.getDefaultNoteDirectory(), oldNoteUuid);
        pagePath.renameTo(new File(JsonParser.getDefaultNoteDirectory(), noteId.toString()));

        setName(newNoteName);
        save();

        return noteId.toString();
    }

    /**
     * A null or empty value counts as no serial in hasSerial and is not written by save().
     */
    public void setSerialNo(String serialNo, boolean isMaster) {
        if (isMaster) {
            masterSerial = serialNo;
        } else {
            clientSerial = serialNo;
        }
    }

    public String getSerialNo(boolean isMaster) {
        return isMaster ? masterSerial : clientSerial;
    }

    public void setLimitDate(String limitDate) {
        this.limitDate = limitDate;
    }

    public String getLimitDate() {
        return limitDate;
    }

    /**
     * JSON keys of the note file; renaming any of them breaks reading files already saved.
     */
    public class Name {
        public static final String DB_VERSION = "dbVersion";

        public static final String NOTE_INFO = "noteInfo";

        public static final String PAGE_LIST = "pageList";

        public static final String SAMPLE_RATE = "sampleRate";

        public static final String CHANNEL = "channel";

        public static final String BITS_PER_SAMPLE = "bitSamples";

        public static final String MASTER_SERIAL = "MS";

        public static final String CLIENT_SERIAL = "CS";

        public static final String LIMIT_DATE = "L_DATE";
    }

}
