/*
 * Scores video frames for explicit content with a TensorFlow Lite model on a dedicated
 * HandlerThread, and at the end of a call decides whether to report the remote user. process()
 * runs on the caller's thread and drops a frame when no interpreter is loaded, when a frame is
 * already in flight, or when the fps interval has not elapsed; otherwise it posts the frame to the
 * processing thread. There the frame is scaled, rotated and converted, then scored by one of three
 * routines chosen by the model's input width. Face detection may zero the score, which is then
 * reported through NsfwImageEvents, recorded, and possibly uploaded as a snapshot. shouldThrottle
 * links the two threads: it is set before a post and cleared by the processing thread when the
 * frame finishes, while release() queues cleanup behind any pending frame.
 */
package com.google.firebase.samples.apps.mlkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import io.github.crow_misia.libyuv.AbgrBuffer;
import io.github.crow_misia.libyuv.I420Buffer;
import io.github.crow_misia.libyuv.RawBuffer;
import io.github.crow_misia.libyuv.Rgb24Buffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.Global;
import org.bradarex.apprtc.NsfwFileUploadHelper;
import org.tensorflow.lite.InterpreterApi;
import org.tensorflow.lite.gpu.GpuDelegateFactory;
import org.webrtc.JavaI420Buffer;
import org.webrtc.JniCommon;
import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

/**
 * Runs a TFLite NSFW model on video frames on a dedicated background thread and reports the score.
 */
public class NsfwImageProcessor {

    private static final String TAG = "NsfwImageProcessor";
    private static long bitmapCounter;
    /**
     * Receives each frame's score; the callback runs on the processing thread, not the caller's.
     */
    private final NsfwImageEvents events;
    private final boolean isLocal;
    private final float thresholdClass0;
    private final float thresholdClass1;
    private final float thresholdMin;

    private final String modelFile;
    private final HandlerThread processingThread;
    private final Handler processingThreadHandler;
    /**
     * Minimum gap in milliseconds between accepted frames, from integer division of 1000 by fps;
     * fps 5 gives 200 and fps 3 gives 333, while fps 0 gives 0, which turns the rate limit off.
     */
    private final long TIME_BETWEEN_FRAMES;
    /**
     * True from the moment process() posts a frame until the processing thread finishes it, so at
     * most one frame is queued or running at a time; it is atomic because both threads touch it.
     */
    private final AtomicBoolean shouldThrottle = new AtomicBoolean(false);

    /**
     * Read and written only inside process(), on the caller's thread, and updated only when a
     * frame passes the rate limit.
     */
    private long lastFrameTime = 0;
    /**
     * Assigned on the processing thread by createInterpreter; process() drops every frame while it
     * is still null.
     */
    private InterpreterApi interpreter;
    private boolean quiting = false;
    /**
     * Replaced by the loaded model's input shape; 300 selects detectInImage, 224 the OpenNSFW
     * path, and any other width (such as 320) the YOLO path, and the same value also picks
     * thresholds.
     */
    private int MODEL_IMAGE_WIDTH = 300; //may it can be 320 or 224
    private int MODEL_IMAGE_HEIGHT = 300; //may it can be 320 or 224
    /**
     * OpenNSFW frames are first scaled to 256x256 and later centre-cropped to the 224x224 tensor
     * size below.
     */
    private static final int OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH = 256;
    private static final int OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT = 256;
    private static final int OPEN_NSFW_TENSOR_INPUT_WIDTH = 224;
    private static final int OPEN_NSFW_TENSOR_INPUT_HEIGHT = 224;
    /**
     * The buffers and bitmaps below are allocated lazily on the first frame that needs them and
     * reused afterwards, which relies on the model dimensions not changing after load.
     */
    private Rgb24Buffer rgb24Buffer;
    private RawBuffer rgbRawBuffer;
    private ByteBuffer rgbRawByteBuffer;

    private AbgrBuffer abgrBuffer;
    private ByteBuffer abgrByteBuffer;
    private AbgrBuffer abgrBufferFileSave;
    private FaceDetector faceDetector;
    private long processingStartTime;

    private Bitmap inputBitmapOpenNsfw;
    private Bitmap decodedBitmap;
    private BitmapFactory.Options bitmapFactoryOptions;
    private ByteArrayOutputStream byteArrayOutputStream;
    private ByteBuffer inputBufferOpenNsfw;

    private ByteBuffer inputBufferYolo;
    private ByteBuffer outputBufferYolo;

    /**
     * When null, no frame snapshots are uploaded.
     */
    private NsfwFileUploadHelper fileUploadHelper;

    /**
     * Captured once at construction; releaseInternal uses it to build the report string and skips
     * reporting when it is null or empty.
     */
    String remoteId;


        /**
         * One YOLO candidate in normalised image coordinates: corners, centre and size, the best
         * class score as cnf, and the class index 0 to 2 as cls.
         */
        private static class BoundingBox {
            public float x1, y1, x2, y2;
            public float cx, cy, w, h;
            public float cnf;
            public int cls;

            public BoundingBox(float x1, float y1, float x2, float y2, float cx, float cy, float w, float h, float cnf, int cls) {
                this.x1 = x1;
                this.y1 = y1;
                this.x2 = x2;
                this.y2 = y2;
                this.cx = cx;
                this.cy = cy;
                this.w = w;
                this.h = h;
                this.cnf = cnf;
                this.cls = cls;
            }
        }

    /**
     * Starts the processing thread and queues interpreter creation on it, so the model loads off
     * the caller's thread; frames arriving before loading finishes are dropped by process().
     */
    public NsfwImageProcessor(NsfwImageEvents events, long fps, String modelTflite, boolean isLocal,
                              float thresholdClass0, float thresholdClass1, boolean isGpuEnabled, NsfwFileUploadHelper fileUploadHelper) {
        this.isLocal = isLocal;
        this.events = events;
        this.thresholdClass0 = thresholdClass0;
        this.thresholdClass1 = thresholdClass1;
        this.modelFile = modelTflite;
        this.fileUploadHelper = fileUploadHelper;
        thresholdMin = Math.min(thresholdClass0, thresholdClass1);

        processingThread = new HandlerThread("NsfwImageProcessor");
        processingThread.start();
        processingThreadHandler = new Handler(processingThread.getLooper());
        TIME_BETWEEN_FRAMES = fps != 0 ? (1000 / fps) : 0;

        // Posted first on the new handler, so it runs before any frame or release posted later.
        processingThreadHandler.post(() -> createInterpreter(isGpuEnabled));
        remoteId = CallActivity.remoteClientId;
    }


    /**
     * Builds a 256x256 I420 buffer whose three planes hold constant bytes, with the planes rewound
     * so readers start at position 0.
     */
    private JavaI420Buffer createDummyI420Buffer() {
        // Define the size of the buffer
        int width = 256;
        int height = 256;

        // Create a new JavaI420Buffer with the specified dimensions
        JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);

        // Fill the Y plane with a specific value (76)
        ByteBuffer dataY = buffer.getDataY();
        int strideY = buffer.getStrideY();
        for (int i = 0; i < strideY * height; ++i) {
            dataY.put((byte) 76);
        }

        // Fill the U plane with a specific value (90)
        ByteBuffer dataU = buffer.getDataU();
        int strideU = buffer.getStrideU();
        // With the chroma stride of 128 that this allocation uses for width 256, the count is 128
        // * 256 / 2 = 16384 bytes, one full half-width, half-height plane.
        for (int i = 0; i < strideU * height / 2; ++i) {
            dataU.put((byte) 90);
        }

        // Fill the V plane with a specific value (240)
        ByteBuffer dataV = buffer.getDataV();
        // The V plane reuses the U stride because both chroma planes share one stride in this
        // allocation.
        for (int i = 0; i < strideU * height / 2; ++i) {
            dataV.put((byte) 240);
        }

        // Reset the buffer positions
        dataY.rewind();
        dataU.rewind();
        dataV.rewind();

        return buffer;
    }

    /**
     * Both branches load the model from the system runtime; the GPU branch only adds a delegate.
     * If anything throws, the error is logged and interpreter can stay null, so every frame is
     * then dropped.
     */
    private void createInterpreter(boolean isGpuEnabled) {

        try {
            if (!isGpuEnabled) {

                interpreter = InterpreterApi.create(new File(modelFile),
                        new InterpreterApi.Options()
                                .setRuntime(InterpreterApi.Options.TfLiteRuntime.FROM_SYSTEM_ONLY));
            } else { //GPU
                GpuDelegateFactory.Options delegateOptions = new GpuDelegateFactory.Options();
                delegateOptions.g(false);


                interpreter = InterpreterApi.create(new File(modelFile),
                        new InterpreterApi.Options()
                                .setRuntime(InterpreterApi.Options.TfLiteRuntime.FROM_SYSTEM_ONLY)
                                .addDelegateFactory(new GpuDelegateFactory(delegateOptions)));
            }

            // The shape is read as batch, then the two spatial sizes, so a 1x320x320x3 model sets
            // both dimensions to 320.
            int[] inputShape = interpreter.getInputTensor(0).shape();
            MODEL_IMAGE_WIDTH = inputShape[1]; // Assuming the width is at index 1
            MODEL_IMAGE_HEIGHT = inputShape[2]; // Assuming the height is at index 2

            // Must follow the shape read, because the published thresholds branch on
            // MODEL_IMAGE_WIDTH, which until now holds its default of 300.
            setCommonThresholdForAllModel();


        } catch (Exception e) {
            Log.e(TAG, "Could not load the model " + modelFile, e);
        }
    }

    /**
     * Runs a four-output detector for up to 10 detections (boxes, class ids stored as floats,
     * scores and a count) on the 300x300 RGB bytes, keeps the highest score seen for class 0 and
     * for class 1, and folds them into one score. With thresholds 0.6 and 0.8, class 0 at 0.3 and
     * class 1 at 0.7 reach the fourth branch and give 0.7 - 0.2 = 0.5.
     */
    private float detectInImage(ByteBuffer byteBuffer) {
        int[] outputShape = {1, 10, 4};
        float[][][] outputLocations = new float[outputShape[0]][outputShape[1]][outputShape[2]];
        int[] classesShape = {1, 10};
        float[][] outputClasses = new float[classesShape[0]][classesShape[1]];
        int[] scoresShape = {1, 10};
        float[][] outputScores = new float[scoresShape[0]][scoresShape[1]];
        float[] numDetections = new float[1];
        Map<Integer, Object> outputMap = new HashMap<>();
        outputMap.put(0, outputLocations);
        outputMap.put(1, outputClasses);
        outputMap.put(2, outputScores);
        outputMap.put(3, numDetections);


        ByteBuffer[] inputArray = {byteBuffer};
        interpreter.runForMultipleInputsOutputs(inputArray, outputMap);

        float porn = 0.0F;
        float sexy = 0.0F;


        // The count arrives as a float, so 3.0 visits indices 0 to 2; class ids other than exactly
        // 0.0 or 1.0 are ignored.
        for (int i = 0; i < numDetections[0]; i++) {

            if (outputClasses[0][i] == 0.0F) {

                if (outputScores[0][i] > porn) {
                    porn = outputScores[0][i];
                }
            }
            if (outputClasses[0][i] == 1.0F) {
                if (outputScores[0][i] > sexy) {
                    sexy = outputScores[0][i];
                }
            }
        }

        // Combine the per-class scores into a single NSFW score
        float  finalNsfwScore = 0.0F;
        // A class counts as detected only at or above its own threshold; when neither class is
        // detected, the raw maximum is returned, unless the class 1 score clears the class 0
        // threshold, in which case it is lowered by the gap between the thresholds.
        if (porn >= thresholdClass0 && sexy >= thresholdClass1) {
             finalNsfwScore = Math.max(porn , sexy);
        }else if (porn >= thresholdClass0) {
            finalNsfwScore = porn;
        }else if (sexy >= thresholdClass1) {
           finalNsfwScore = sexy;
        } else if (sexy >= thresholdClass0) {
            finalNsfwScore = sexy - Math.abs( thresholdClass1 - thresholdClass0);
        } else {
            finalNsfwScore = Math.max(porn , sexy);
        }


        return finalNsfwScore;
    }

    /**
     * Expects 256x256 four-byte pixels (262144 bytes) at position 0. The image goes through a JPEG
     * round trip at quality 75, is cropped to its 224x224 centre, and is turned into BGR floats
     * with channel means subtracted. Returns 1.0, treated as NSFW, when the JPEG cannot be opened
     * for region decoding. The region decoder is made per frame and recycled once it has decoded.
     */
    private float   detectInImageOpenNsfw(ByteBuffer byteBuffer) {


        // Sized to the 256x256 preprocessing image, so the incoming buffer must hold exactly 256 *
        // 256 * 4 bytes.
        if (inputBitmapOpenNsfw == null) {
            inputBitmapOpenNsfw = Bitmap.createBitmap(OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH, OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT, Bitmap.Config.ARGB_8888);
        }

        // Copying reads from the buffer's current position, which the caller rewinds to 0 before
        // this call.
        inputBitmapOpenNsfw.copyPixelsFromBuffer(byteBuffer);


        if (byteArrayOutputStream == null) {
            byteArrayOutputStream = new ByteArrayOutputStream();
        } else {
            // Reusing the stream keeps its grown internal array; reset only discards the previous
            // frame's bytes.
            byteArrayOutputStream.reset(); // Reset the output stream
        }

        inputBitmapOpenNsfw.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
        byte[] jpegBytes = byteArrayOutputStream.toByteArray();
        BitmapRegionDecoder regionDecoder;

        try {
            regionDecoder = BitmapRegionDecoder.newInstance(jpegBytes, 0, jpegBytes.length, false);
        } catch (IOException e) {
            return 1.0F;
        }

        if (decodedBitmap == null) {
            decodedBitmap = Bitmap.createBitmap(OPEN_NSFW_TENSOR_INPUT_WIDTH, OPEN_NSFW_TENSOR_INPUT_HEIGHT, Bitmap.Config.ARGB_8888);
        }

        if (bitmapFactoryOptions == null) {
            bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inMutable = true;
            bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Options are built once, with inBitmap pointing at decodedBitmap, so each
            // decodeRegion call writes into that same 224x224 bitmap.
            bitmapFactoryOptions.inBitmap = decodedBitmap;
        }

        // Center crop of the tensor input size
        Rect rect = new Rect((OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH - OPEN_NSFW_TENSOR_INPUT_WIDTH) / 2, (OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT - OPEN_NSFW_TENSOR_INPUT_HEIGHT) / 2,
                (OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH - (OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH - OPEN_NSFW_TENSOR_INPUT_WIDTH) / 2), (OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT - (OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT - OPEN_NSFW_TENSOR_INPUT_HEIGHT) / 2));

        // The rectangle is (16,16) to (240,240), since (256 - 224) / 2 = 16, giving exactly the
        // 224x224 centre that fits the reused bitmap.
        Bitmap croppedBitmap = regionDecoder.decodeRegion(rect, bitmapFactoryOptions);
        // The decoder is created from this frame's JPEG bytes, so it is recycled here and rebuilt
        // on the next frame.
        regionDecoder.recycle();


        if (inputBufferOpenNsfw == null) {
            // 224 * 224 * 3 floats * 4 bytes = 602112 bytes, in native byte order as the
            // interpreter reads it.
            inputBufferOpenNsfw = ByteBuffer.allocateDirect(1 * OPEN_NSFW_TENSOR_INPUT_HEIGHT * OPEN_NSFW_TENSOR_INPUT_WIDTH * 3 * Float.BYTES);
            inputBufferOpenNsfw.order(ByteOrder.nativeOrder());
        } else {
            // Rewinding lets the putFloat calls below overwrite the previous frame's tensor from
            // the start.
            inputBufferOpenNsfw.rewind();
        }


        // Means listed in red, green, blue order and applied in reverse below.
        float[] channelAverages = new float[]{123f, 117f, 104f};

        // Writes rows top to bottom, and per pixel blue, green then red, giving a
        // height-width-channel tensor in BGR order.
        for (int j = 0; j < croppedBitmap.getHeight(); j++) {
            for (int k = 0; k < croppedBitmap.getWidth(); k++) {
                int pixelValue = croppedBitmap.getPixel(k, j);
                inputBufferOpenNsfw.putFloat(Color.blue(pixelValue) - channelAverages[2]);
                inputBufferOpenNsfw.putFloat(Color.green(pixelValue) - channelAverages[1]);
                inputBufferOpenNsfw.putFloat(Color.red(pixelValue) - channelAverages[0]);
            }
        }

        ByteBuffer[] buf = new ByteBuffer[]{inputBufferOpenNsfw};
        Map<Integer, Object> outputMap = new HashMap<>();
        // Two class probabilities; index 1 is returned as the NSFW score.
        float[][] outputBuffer = new float[1][2];
        outputMap.put(0, outputBuffer);
        interpreter.runForMultipleInputsOutputs(buf, outputMap);




        return outputBuffer[0][1];
    }

    /**
     * List.sort, used below, needs API 24, which the caller checks before calling.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private float detectInImageYolo(ByteBuffer byteBuffer) {


        if (inputBufferYolo == null) {
            // 320 * 320 * 3 floats * 4 bytes = 1228800 bytes, sized for a 320x320 RGB input.
            inputBufferYolo = ByteBuffer.allocateDirect(1 * 320 * 320 * 3 * Float.BYTES);
            inputBufferYolo.order(ByteOrder.nativeOrder());
        } else {
            inputBufferYolo.rewind();
        }

        // Each source byte is read as unsigned and scaled to 0..1, so byte 255 becomes 1.0; the
        // relative get advances from the position the caller rewound to 0.
        for (int i = 0; i < byteBuffer.capacity(); i++) {
            short numPixel =(short) (byteBuffer.get() & 0xff);
            inputBufferYolo.putFloat(((float) numPixel)/255);

        }

        if (outputBufferYolo == null) {
            // Seven values for each of 2100 candidates, stored value-major: value j of candidate i
            // sits at i + 2100 * j.
            outputBufferYolo = ByteBuffer.allocateDirect(1 * 7 * 2100 * Float.BYTES);
            outputBufferYolo.order(ByteOrder.nativeOrder());
        } else {
            outputBufferYolo.rewind();
        }

        Map<Integer, Object> outputMap = new HashMap<>();
        outputMap.put(0, outputBufferYolo);

        ByteBuffer[] buf = new ByteBuffer[]{inputBufferYolo};
        interpreter.runForMultipleInputsOutputs(buf, outputMap);

        List<BoundingBox> boxes = new ArrayList<>();
        float confThreshold = 0.01f;

        outputBufferYolo.rewind();
        FloatBuffer output = outputBufferYolo.asFloatBuffer();
        for (int i = 0; i < 2100; i++) {
            // Starting at the 0.01 floor means a candidate keeps classId -1 unless some class
            // score exceeds it.
            float maxScore = confThreshold;
            int classId = -1;
            // rows 0-3 hold the box, rows 4-6 the class scores
            for (int j = 4  ; j < 7; j++) {
                int offSet = i + 2100 * j;
                if (output.get(offSet) > maxScore) {
                    maxScore = output.get(offSet);
                    classId = j - 4;
                }
            }



            if (maxScore > confThreshold) {

                // Offsets 2100, 4200 and 6300 are rows 1, 2 and 3, giving centre y, width and
                // height.
                float cx = output.get(i);
                float cy = output.get(i + 2100);
                float w = output.get(i + 4200);
                float h = output.get(i + 6300);


                // Centre and size become corners; cx 0.5 with w 0.2 gives x1 0.4 and x2 0.6.
                float x1 = cx - w / 2;
                float y1 = cy - h / 2;
                float x2 = cx + w / 2;
                float y2 = cy + h / 2;


                if (x1 < 0 || x1 > 1 || y1 < 0 || y1 > 1 || x2 < 0 || x2 > 1 || y2 < 0 || y2 > 1) {
                    continue; // doesn't make sense to include boxes outside the image
                }

                BoundingBox box = new BoundingBox(x1, y1, x2, y2, cx, cy, w, h, maxScore, classId);
                boxes.add(box);
            }
        }


        if (boxes.isEmpty()) {
            // With no candidate left, the result is half the confidence threshold, a value below
            // it.
            return Global.nsfwThresholdConfYOLO / 2;
        }

        // Sorted by descending confidence, so the head of the list is the strongest remaining box.
        boxes.sort(new Comparator<BoundingBox>() {

            @Override
            public int compare(BoundingBox box1, BoundingBox box2) {
                return Float.compare(box2.cnf, box1.cnf);
            }
        });


        BoundingBox returnBox = null;

        // Greedy non-maximum suppression: the head is taken, then every later box overlapping it
        // by at least the IoU threshold is removed, whatever its class. A class 0 or 1 head above
        // the confidence threshold is returned at once, and the first class 0 or 1 head seen is
        // kept as a fallback.
        while (!boxes.isEmpty()) {
            Iterator<BoundingBox> iterator = boxes.iterator();
            BoundingBox box = iterator.next();
            // Take the best box and remove any overlapping ones with IoU >= nms threshold

            if (box.cls == 0 || box.cls == 1) {
                if (returnBox == null) {
                    returnBox = box;
                }

                if (box.cnf > Global.nsfwThresholdConfYOLO) {

                    return box.cnf;
                }
            }

            // remove from list
            iterator.remove();

            while (iterator.hasNext()) {
                BoundingBox otherBox = iterator.next();
                if (iou(box, otherBox) >= Global.nsfwThresholdIOUYOLO) {

                    iterator.remove();
                }
            }
        }

        // The fallback is the strongest class 0 or 1 box even though it did not pass the
        // threshold; without one, half the threshold is returned.
        if (returnBox != null) {
            return returnBox.cnf;
        } else {
            return Global.nsfwThresholdConfYOLO / 2;
        }

    }

    /**
     * Intersection over union, with the overlap from the corner coordinates and the areas from w *
     * h. For (0,0)-(0.4,0.4) and (0.2,0.2)-(0.6,0.6), the overlap is 0.04 and the union 0.16 +
     * 0.16 - 0.04 = 0.28, giving about 0.143.
     */
    private float iou(BoundingBox box1, BoundingBox box2) {
        float x1 = Math.max(box1.x1, box2.x1);
        float y1 = Math.max(box1.y1, box2.y1);
        float x2 = Math.min(box1.x2, box2.x2);
        float y2 = Math.min(box1.y2, box2.y2);
        float interArea = Math.max(0, x2 - x1) * Math.max(0, y2 - y1);
        float box1Area = box1.w * box1.h;
        float box2Area = box2.w * box2.h;
        return interArea / (box1Area + box2Area - interArea);

    }



    /**
     * Owns the incoming buffer and releases it once a scaled copy exists. It rotates into native
     * memory, converts to the model's pixel format, scores, optionally applies face checks, then
     * reports, records, uploads, frees the per-frame memory and clears shouldThrottle so process()
     * accepts the next frame.
     */
    private void processOnProcessingThread(VideoFrame.I420Buffer i420Buffer, FrameMetadata frameMetadata) {

        processingStartTime = System.currentTimeMillis();





        //Rotate & Crop the image -----------------------------------------------------------------------
        VideoFrame.Buffer cropAndScaleBuffer;
        I420Buffer inputI420Buffer;


        // The whole frame is scaled without cropping, so its aspect ratio is not kept; the 224
        // model gets 256x256 for the later centre crop, and the other models get their input size
        // directly.
        if (MODEL_IMAGE_WIDTH == OPEN_NSFW_TENSOR_INPUT_WIDTH) {
            cropAndScaleBuffer = i420Buffer.cropAndScale(0, 0, frameMetadata.getWidth(), frameMetadata.getHeight(), OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH, OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT);
        } else {
            cropAndScaleBuffer = i420Buffer.cropAndScale(0, 0, frameMetadata.getWidth(), frameMetadata.getHeight(), MODEL_IMAGE_WIDTH, MODEL_IMAGE_HEIGHT);
        }
        // The source frame is released as soon as the scaled copy has been made.
        i420Buffer.release();
        VideoFrame.I420Buffer croppedAndScaledI420Buffer = cropAndScaleBuffer.toI420();
        cropAndScaleBuffer.release();


        //Rotating Processor  - by C++
        ByteBuffer rotatedI420ByteBuffer = JniCommon.nativeAllocateByteBuffer(croppedAndScaledI420Buffer.getWidth() * croppedAndScaledI420Buffer.getHeight() * 3 / 2);

        // Rotation by the frame's angle; every scaled size here is square, so width and height
        // stay the same after a 90 or 270 degree turn.
        YuvHelper.I420Rotate(
                croppedAndScaledI420Buffer.getDataY(),
                croppedAndScaledI420Buffer.getStrideY(),
                croppedAndScaledI420Buffer.getDataU(),
                croppedAndScaledI420Buffer.getStrideU(),
                croppedAndScaledI420Buffer.getDataV(),
                croppedAndScaledI420Buffer.getStrideV(),
                rotatedI420ByteBuffer,
                croppedAndScaledI420Buffer.getWidth(),
                croppedAndScaledI420Buffer.getHeight(),
                frameMetadata.getRotation());


        // The scaled image's size, 256x256 for the 224 model, which face detection and the upload
        // read.
        int imageWidth = croppedAndScaledI420Buffer.getWidth();
        int imageHeight = croppedAndScaledI420Buffer.getHeight();
        croppedAndScaledI420Buffer.release();
        rotatedI420ByteBuffer.rewind(); // rewind before wrapping the rotated data




            // Convert the rotated I420 data to RGB (300/320 models) or ABGR (OpenNSFW model)
            if (MODEL_IMAGE_WIDTH == 300 || MODEL_IMAGE_WIDTH == 320) {
                // RawBuffer holds three bytes per pixel, matching the byte-per-channel input read
                // by detectInImage and detectInImageYolo.
                inputI420Buffer = I420Buffer.Factory.wrap(rotatedI420ByteBuffer, MODEL_IMAGE_WIDTH, MODEL_IMAGE_HEIGHT);

                if (rgbRawBuffer == null) {
                    rgbRawBuffer = RawBuffer.Factory.allocate(MODEL_IMAGE_WIDTH, MODEL_IMAGE_HEIGHT);
                }
                inputI420Buffer.convertTo(rgbRawBuffer);


                if (rgbRawByteBuffer == null) {
                    rgbRawByteBuffer = ByteBuffer.allocateDirect(MODEL_IMAGE_WIDTH * MODEL_IMAGE_HEIGHT * 3);
                }
                // clear then write then rewind leaves the frame's bytes readable from position 0.
                rgbRawByteBuffer.clear();
                rgbRawBuffer.write(rgbRawByteBuffer);
                rgbRawByteBuffer.rewind();
            } else {
                inputI420Buffer = I420Buffer.Factory.wrap(rotatedI420ByteBuffer, OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH, OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT);

                if (abgrBuffer == null) {
                    abgrBuffer = AbgrBuffer.Factory.allocate(OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH, OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT);
                }

                inputI420Buffer.convertTo(abgrBuffer);


                if (abgrByteBuffer == null) {
                    abgrByteBuffer = ByteBuffer.allocateDirect(OPEN_NSFW_IMAGE_PREPROCESSING_WIDTH * OPEN_NSFW_IMAGE_PREPROCESSING_HEIGHT * 4);
                    abgrByteBuffer.order(ByteOrder.nativeOrder());
                }
                abgrByteBuffer.clear();
                abgrBuffer.write(abgrByteBuffer);
                abgrByteBuffer.rewind();
            }


        float finalNsfwScore = 0.0F;



        // Below API 24 the YOLO path cannot run, so a fixed high score is reported directly, the
        // per-frame memory is freed, and face checks, recording and uploading are skipped.
        if (MODEL_IMAGE_WIDTH == 300 ) {
            finalNsfwScore = detectInImage(rgbRawByteBuffer);
        } else if (MODEL_IMAGE_WIDTH == OPEN_NSFW_TENSOR_INPUT_WIDTH  ) {
            finalNsfwScore = detectInImageOpenNsfw(abgrByteBuffer);
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                finalNsfwScore = detectInImageYolo(rgbRawByteBuffer);
            } else {
                finalNsfwScore = 0.99f; //default to predict NSFW if system not support
                events.onNsfwProcessingCompleted(finalNsfwScore, isLocal);
                JniCommon.nativeFreeByteBuffer(rotatedI420ByteBuffer);
                inputI420Buffer.close();
                //IMPORTANT - it allows to receive next Video frame
                shouldThrottle.set(false);
                return;
            }
        }


        // Face checks run only for remote streams whose score is positive (or -1) and only when
        // the global feature flag is on.
        if ((finalNsfwScore > 0.0F || finalNsfwScore == -1.0F) && !isLocal  && Global.faceDetectionFeatureEnabled_withNSFW )  {
            // Rotation 0 is passed because the bytes were already rotated above.
            InputImage faceDetectionImage = InputImage.fromByteBuffer(rotatedI420ByteBuffer, imageWidth, imageHeight, 0, ImageFormat.YV12);

            // Created on first use in fast mode and kept for the rest of the call.
            if (faceDetector == null) {

                //create model
                faceDetector = FaceDetection.getClient(
                        new FaceDetectorOptions.Builder()
                                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                                .build())
                ;
            }

            Task<List<Face>> faceTask = faceDetector.process(faceDetectionImage);

            try {
                // Blocks the processing thread for at most 200 ms; a failure or timeout is
                // swallowed, and the completion check below then leaves the score unchanged.
                Tasks.await(faceTask, 200L, TimeUnit.MILLISECONDS);
            } catch (ExecutionException | InterruptedException e) {
                e.getMessage();
            } catch (TimeoutException e) {
                e.getMessage();
            }


            if (faceTask.isComplete() && faceTask.isSuccessful()) {
                List<Face> faces = faceTask.getResult();

                // One face clears the score when it is wide enough. If minFaceSize_withNSFW were
                // 0.3 on a 256-wide image, the minimum would be 76.8 px, so an 80 px face would
                // clear it; a -1 score is cleared by any single face.
                if (faces.size() == 1 ) {
                    // A single face large enough relative to the rotated image it was found in
                    // clears the score
                    float minFaceSize = frameMetadata.getRotation() % 180 == 0
                            ? imageWidth * Global.minFaceSize_withNSFW
                            : imageHeight *  Global.minFaceSize_withNSFW;

                    if (Math.abs(faces.get(0).getBoundingBox().width()) >= minFaceSize || finalNsfwScore == -1.0F ) {
                        finalNsfwScore = 0.0F;
                    }
                } else if (faces.size() > 1) { // more than one face in view
                    // Two or more detected faces clear the score regardless of their size.
                    finalNsfwScore = 0.0F;
                }
            }


        }



        // A score of -1 is not passed to the listener but is still recorded below.
        if (events != null && finalNsfwScore != -1.0F) {
            events.onNsfwProcessingCompleted(finalNsfwScore , isLocal);
        }

        // Every frame that gets this far is recorded, including zeros, for the end-of-call tally.
        videoFrameDetectedScoreList.add(finalNsfwScore);

        // Only remote frames with a positive score are uploaded, converted to ABGR at the scaled
        // image size into a new bitmap for each upload.
        if (fileUploadHelper!= null && finalNsfwScore > 0.0F && !isLocal) {
            if (abgrBufferFileSave == null) {
                abgrBufferFileSave = AbgrBuffer.Factory.allocate(imageWidth, imageHeight);
            }
            inputI420Buffer.convertTo(abgrBufferFileSave);


            Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            // The ABGR bytes are read in native order, which matches the byte layout ARGB_8888
            // expects.
            bitmap.copyPixelsFromBuffer(abgrBufferFileSave.asBuffer().order(ByteOrder.nativeOrder()));

            fileUploadHelper.upload(bitmap, finalNsfwScore);
        }






        //------- buffer release --------------------
        JniCommon.nativeFreeByteBuffer(rotatedI420ByteBuffer);
        // The wrapped I420 buffer was used for the upload above, so both per-frame resources are
        // freed only after it.
        inputI420Buffer.close();
        //------------------------------------------------------



        //IMPORTANT - it allows to receive next Video frame
        shouldThrottle.set(false);
    }

    /**
     * Holds one score per processed frame for the whole call; scores are added on the processing
     * thread and releaseInternal reads them on the same thread.
     */
    final List<Float> videoFrameDetectedScoreList =  Collections.synchronizedList(new ArrayList<>());

    /**
     * A cut-off of -1 turns reporting off. Scores are sorted descending so counting can stop at
     * the first zero, and -1 entries sort after zeros. With a cut-off of 3 and a threshold of
     * 0.89, the scores 0.95, 0.92, 0.90, 0.5, 0 count 3 frames and trigger a report.
     */
    private void analyzeScoresAndFinalizeForAutoReport(List<Float> videoFrameDetectedScoreList ){
        // Count frames scoring at or above the model threshold and report the remote user once the cut-off is reached

        if (Global.cutOffCountedFrameDetectedPerCall_ReportUser != -1) {

            if ( !videoFrameDetectedScoreList.isEmpty()) {

                final int nsfwFrameDetectedCutOff = Global.cutOffCountedFrameDetectedPerCall_ReportUser;

                Collections.sort(videoFrameDetectedScoreList, Collections.reverseOrder());



                float modelThreshold = MODEL_IMAGE_WIDTH == 320 ? 0.8F
                        : MODEL_IMAGE_WIDTH == OPEN_NSFW_TENSOR_INPUT_WIDTH
                        ? Global.nsfwThresholdOpenYahoo_ReportUser
                        : 0.89F;

                int nsfwFrameDetectedCount = 0;
                for (float f : videoFrameDetectedScoreList) {
                    if (f == 0.0F) {
                        break;
                    } else if (f >= modelThreshold) {
                        nsfwFrameDetectedCount++;
                    }
                }

                if (nsfwFrameDetectedCount >= nsfwFrameDetectedCutOff
                         ) {
                    if (remoteId != null && !remoteId.isEmpty()) {
                        // The report string has the form remoteId,1,highest score, where the
                        // highest score is the first entry after the descending sort.
                        Global.reportedUser = remoteId + "," +
                                1
                                + "," + videoFrameDetectedScoreList.get(0);


                    }
                }

            }
        }
    }

    /**
     * Posted to the same handler as frames, so it runs after every frame queued before release()
     * and tallies their scores first. It then closes native buffers, the interpreter and the face
     * detector before stopping the thread.
     */
    private void releaseInternal() {
        if (!isLocal) {
            analyzeScoresAndFinalizeForAutoReport(videoFrameDetectedScoreList);
        }

        if (rgb24Buffer != null) {
            rgb24Buffer.close();
            rgb24Buffer = null;
        }

        if (rgbRawBuffer != null) {
            rgbRawBuffer.close();
            rgbRawBuffer = null;
        }

        if (rgbRawByteBuffer != null) {
            rgbRawByteBuffer = null;
        }

        if (abgrBufferFileSave != null) {
            abgrBufferFileSave.close();
            abgrBufferFileSave = null;
        }

        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }
        if (faceDetector != null) {
            faceDetector.close();
        }

        if (inputBufferOpenNsfw != null) {
            inputBufferOpenNsfw = null;
        }


        if (abgrBuffer != null) {
            abgrBuffer.close();
            abgrBuffer = null;
        }

        if (abgrByteBuffer != null) {
            abgrByteBuffer = null;
        }
        // Nothing is posted after the release, so the thread can end.
        processingThread.quit();
    }

    /**
     * By default it publishes the lower class threshold as the blur threshold and the higher one
     * plus 0.10 as the instant threshold, so 0.6 and 0.8 give 0.6 and 0.9; the 320 and 224 models
     * instead use their own global confidence values.
     */
    private void setCommonThresholdForAllModel(){

        Global.nsfwBlurThresholdForAllModel = Math.min(thresholdClass0, thresholdClass1);

        Global.nsfwBlurThresholdForAllModelInstant = Math.max(thresholdClass0, thresholdClass1) + 0.10F;

        if ( MODEL_IMAGE_WIDTH == 320){
            Global.nsfwBlurThresholdForAllModel = Global.nsfwThresholdConfYOLO;

            Global.nsfwBlurThresholdForAllModelInstant = Global.nsfwThresholdConfYOLO + 0.10F;
        }else if ( MODEL_IMAGE_WIDTH == OPEN_NSFW_TENSOR_INPUT_WIDTH){
            Global.nsfwBlurThresholdForAllModel = Global.nsfwThresholdOpenYahoo;
            Global.nsfwBlurThresholdForAllModelInstant = Global.nsfwThresholdOpenYahoo + 0.10F;
        }

    }

    /**
     * Takes ownership of the buffer: it is released here when dropped, or released later by the
     * processing thread. With a 200 ms gap and the last accepted frame at 1000, a frame at 1150 is
     * dropped and one at 1200 is accepted.
     */
    public void process(VideoFrame.I420Buffer i420Buffer, FrameMetadata frameMetadata) {
        if (interpreter == null || shouldThrottle.get()) {
            i420Buffer.release();
            return;
        }

        if (TIME_BETWEEN_FRAMES != 0) {

            long currentTime = System.currentTimeMillis();
            if (currentTime < lastFrameTime + TIME_BETWEEN_FRAMES) {
                i420Buffer.release();
                return;
            }
            lastFrameTime = currentTime;
        }



        // Set before posting so any frame arriving meanwhile is dropped until processing clears
        // it.
        shouldThrottle.set(true);

        processingThreadHandler.post(() -> processOnProcessingThread(i420Buffer, frameMetadata));
    }

    public void release() {
        // Queued rather than run directly, so cleanup happens on the thread that owns the buffers,
        // after any pending frame.
        processingThreadHandler.post(this::releaseInternal);
    }

    /**
     * Callback interface for images that have been processed by tflite
     */
    public interface NsfwImageEvents {
        /**
         * Invoked on the processing thread; isFromLocalClient mirrors the constructor's isLocal
         * flag.
         */
        void onNsfwProcessingCompleted(float predictionPornScore, boolean isFromLocalClient);
    }

}
