/*
 * Binds a chat row for a file message (type 15) and drives the download or open action when the
 * row is tapped. The bind themes the card from the current chat's style model and fills in the
 * name, icon and size. It then stores a status on the message's MessageInfo: 6 when the file is
 * already local or flagged downloaded, 5 otherwise. The click listener reads that status when
 * tapped, and downloadFile's callbacks change it (4 while fetching, then 6 or 5). The bind, the
 * listener and the callbacks therefore share that one MessageInfo as their state.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.lib.FIMDownloadCallback;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.ProgressInfo;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.MessageInfo;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.utils.Config;
import com.solrenor.lib.utils.FileUtil;
import com.solrenor.lib.utils.ImageUtil;
import com.solrenor.lib.utils.ToastUtil;
import com.velvera.base.adapter.BaseAdapter;

import java.io.File;

public class MessageFileHolder extends MessageContentHolder {
    private TextView  fileNameText;
    private TextView  fileSizeText;
    private TextView  fileStatusText;
    private ImageView fileIconImage;
    private View      fileLayout;

    public MessageFileHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_file;
    }

    @Override
    public void initVariableViews() {
        // These ids must exist in message_adapter_content_file, the layout returned above.
        fileNameText = getTextView(R.id.file_name_tv);
        fileSizeText = getTextView(R.id.file_size_tv);
        fileStatusText = getTextView(R.id.file_status_tv);
        fileIconImage = getImageView(R.id.file_icon_iv);
        fileLayout = getView(R.id.fileLayout);
    }

    @Override
    public void layoutVariableViews(final Message msg, final int position) {
        // 15: file message
        if (msg.getMsgtype() != 15) {
            return;
        }
        // The outer frame's background is cleared because fileLayout below supplies the rounded
        // card background.
        msgContentFrame.setBackground(null);
        // Style model 1 gives a dark card with white text. Any other value gives the light card
        // with fontColor for the name and gray for status and size.
        if (ChatManagerKit.getInstance().getCurrentChatInfo().getStyleModel() == 1) {
            fileLayout.setBackgroundResource(R.drawable.shape_fr_corner_dark);
            fileNameText.setTextColor(ColorUtils.getColor(R.color.white));
            fileStatusText.setTextColor(ColorUtils.getColor(R.color.white));
            fileSizeText.setTextColor(ColorUtils.getColor(R.color.white));

        } else {
            fileLayout.setBackgroundResource(R.drawable.shape_fr_corner_4);
            fileNameText.setTextColor(ColorUtils.getColor(R.color.fontColor));
            fileStatusText.setTextColor(ColorUtils.getColor(R.color._878787));
            fileSizeText.setTextColor(ColorUtils.getColor(R.color._878787));
        }
        // Theming runs before this check, so a message without info gets the theme but keeps the
        // name, size and status texts the recycled row last showed.
        final MessageInfo fileElem = msg.getMessageInfo();
        if (null == fileElem) {
            return;
        }
        fileNameText.setText(fileElem.getFilename());
        ImageUtil.setFileIcon(fileIconImage, fileElem.getFilename());
        // The formatted total is kept so the upload branch can show it as the right half of
        // "current/total".
        String fileSizes = FileUtil.FormetFileSize(fileElem.getSize());
        fileSizeText.setText(fileSizes);
        final String dataPath = fileElem.getDataPath();
        File file = new File(dataPath);
        // status 5: not downloaded, 6: downloaded, 4: downloading
        if (file.exists() || fileElem.isDownload()) {
            fileElem.setStatus(6);
            fileStatusText.setText(R.string.downloaded);

        } else {
            // A non-null but blank URL is treated as not yet uploaded: the label says uploading
            // and the size shows the current size over the total.
            if (null != fileElem.getUrl() && fileElem.getUrl().trim().isEmpty()) {
                fileElem.setStatus(5);
                fileStatusText.setText(R.string.uploading);
                String fileSize = FileUtil.FormetFileSize(fileElem.getCurSize());
                fileSizeText.setText(fileSize + "/" + fileSizes);
            } else {
                fileElem.setStatus(5);
                fileStatusText.setText(R.string.un_download);
            }
        }
        // The listener reads the status when tapped, not at bind time, so state changed by
        // downloadFile's callbacks decides the branch.
        msgContentFrame.setOnClickListener(v -> {
            if (fileElem.getStatus() == 5) {
                // A copy at getPath is enough. The downloaded flag is saved into the message JSON
                // and persisted, so the next bind takes the status 6 branch even though the status
                // is not changed here.
                if (FileUtil.isFileExists(fileElem.getPath())) {
                    fileElem.setDownload(true);
                    msg.setContent(Config.getJsonString(fileElem));
                    MessageManager.getInstance().updateMessage(msg);
                    fileStatusText.setText(R.string.downloaded);
                    FileUtil.openFileByPath(getContext(), fileElem.getPath());
                } else {
                    fileStatusText.setText(R.string.downloading);
                    downloadFile(fileElem);
                }
            } else if (fileElem.getStatus() == 6) {
                // Opens getPath when that file exists, and falls back to dataPath otherwise.
                String path = dataPath;
                if (FileUtil.isFileExists(fileElem.getPath())) {
                    path = fileElem.getPath();
                }
                FileUtil.openFileByPath(getContext(), path);
            } else if (fileElem.getStatus() == 4) {
                // While a download runs (status 4), taps only show a toast and never start a
                // second request.
                ToastUtil.toastLongMessage(R.string.downloading);
            }
        });
    }

    /**
     * A null or blank URL means there is nothing to fetch, so an upload-failure toast is shown
     * instead and the status line goes back to what the bind showed. Status 4 is set before the
     * request, so clicks during the download only show a toast; a failure sets status 5 again.
     */
    public void downloadFile(MessageInfo chatFile) {
        if (chatFile.getUrl() == null || chatFile.getUrl().trim().isEmpty()) {
            ToastUtil.toastShortMessage(R.string.uploadFail);
            fileStatusText.setText(chatFile.getUrl() == null ? R.string.un_download : R.string.uploading);
            return;
        }
        chatFile.setStatus(4);
        sendingProgress.setVisibility(View.VISIBLE);
        fileStatusText.setText(R.string.downloading);
        chatFile.downloadFile(new FIMDownloadCallback() {
            @Override
            public void onProgress(ProgressInfo currentInfo) {
                // Each progress report re-applies the downloading label, status 4 and the visible
                // spinner.
                fileStatusText.setText(R.string.downloading);
                chatFile.setStatus(4);
                sendingProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int errCode, String errDesc) {
                // The failure toast is the file name followed by the download-failed text. Status
                // 5 lets the next tap retry.
                ToastUtil.toastLongMessage(chatFile.getFilename() + FUIKit.getString(R.string.downLoadFail));
                fileStatusText.setText(R.string.un_download);
                chatFile.setStatus(5);
                sendingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                // Status 6 makes the next tap open the file instead of downloading it.
                fileStatusText.setText(R.string.downloaded);
                chatFile.setStatus(6);
                sendingProgress.setVisibility(View.GONE);
            }
        });
    }
}
