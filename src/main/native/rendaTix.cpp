// librendaTix: the natives of rendaTix.MatchKeypoints and rendaTix.MatchResult.
//
// A MatchKeypoints handle holds the keypoints and descriptors of one bitmap, found by OpenCV's
// AKAZE detector on the grey levels of its pixels. A MatchResult handle borrows the reference
// keypoints; matchKeypoints pairs the query's descriptors with the reference's (nearest of two,
// ratio test) and returns the median distance, in pixels, between the paired points, each
// counted as at least one pixel: 1 for the same picture at the same place, more as it moves,
// -1 when too few pairs give no estimate. Handles are pointers; dispose accepts 0.

#include <jni.h>

#include <algorithm>
#include <cmath>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/features2d.hpp>

namespace {

// The Java side passes a SURF-like Hessian threshold (1500); AKAZE's detector threshold is the
// same figure in millionths.
const double HESSIAN_TO_AKAZE = 1e-6;
const float RATIO = 0.8f;
const size_t MIN_PAIRS = 8;

struct Keypoints {
    int width;
    int height;
    std::vector<cv::KeyPoint> keypoints;
    cv::Mat descriptors;
};

struct Result {
    Keypoints *ref;
};

// Grey levels of an android.graphics.Bitmap, read through getWidth, getHeight and getPixels.
cv::Mat greyPixels(JNIEnv *env, jobject bitmap) {
    jclass type = env->GetObjectClass(bitmap);
    jint width = env->CallIntMethod(bitmap, env->GetMethodID(type, "getWidth", "()I"));
    jint height = env->CallIntMethod(bitmap, env->GetMethodID(type, "getHeight", "()I"));
    jintArray pixels = env->NewIntArray(width * height);
    env->CallVoidMethod(bitmap, env->GetMethodID(type, "getPixels", "([IIIIIII)V"),
                        pixels, 0, width, 0, 0, width, height);

    cv::Mat grey(height, width, CV_8UC1);
    jint *argb = env->GetIntArrayElements(pixels, nullptr);
    for (int i = 0; i < width * height; i++) {
        int p = argb[i];
        grey.data[i] = (uchar) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000);
    }
    env->ReleaseIntArrayElements(pixels, argb, JNI_ABORT);
    env->DeleteLocalRef(pixels);
    env->DeleteLocalRef(type);
    return grey;
}

jlong detect(const cv::Mat &grey, const cv::Mat &mask, jint minHessian) {
    Keypoints *k = new Keypoints();
    k->width = grey.cols;
    k->height = grey.rows;
    cv::Ptr<cv::AKAZE> akaze = cv::AKAZE::create();
    akaze->setThreshold(minHessian * HESSIAN_TO_AKAZE);
    akaze->detectAndCompute(grey, mask, k->keypoints, k->descriptors);
    return (jlong) k;
}

Keypoints *keypoints(jlong ptr) {
    return (Keypoints *) ptr;
}

}

extern "C" {

JNIEXPORT jlong JNICALL Java_rendaTix_MatchKeypoints_init(JNIEnv *env, jobject, jobject image, jint minHessian) {
    return detect(greyPixels(env, image), cv::Mat(), minHessian);
}

JNIEXPORT jlong JNICALL Java_rendaTix_MatchKeypoints_initMasked(JNIEnv *env, jobject, jobject image, jobject mask, jint minHessian) {
    cv::Mat detectMask = greyPixels(env, mask) > 0;
    return detect(greyPixels(env, image), detectMask, minHessian);
}

JNIEXPORT void JNICALL Java_rendaTix_MatchKeypoints_dispose(JNIEnv *, jobject, jlong ptr) {
    delete keypoints(ptr);
}

JNIEXPORT jintArray JNICALL Java_rendaTix_MatchKeypoints_keypointCoords(JNIEnv *env, jobject, jlong ptr, jint idx) {
    const cv::Point2f &pt = keypoints(ptr)->keypoints[idx].pt;
    jint coords[2] = {(jint) pt.x, (jint) pt.y};
    jintArray result = env->NewIntArray(2);
    env->SetIntArrayRegion(result, 0, 2, coords);
    return result;
}

JNIEXPORT jint JNICALL Java_rendaTix_MatchKeypoints_numKeypoints(JNIEnv *, jobject, jlong ptr) {
    return ptr == 0 ? 0 : (jint) keypoints(ptr)->keypoints.size();
}

JNIEXPORT jint JNICALL Java_rendaTix_MatchKeypoints_numDescriptors(JNIEnv *, jobject, jlong ptr) {
    return ptr == 0 ? 0 : keypoints(ptr)->descriptors.rows;
}

JNIEXPORT jint JNICALL Java_rendaTix_MatchKeypoints_imageWidth(JNIEnv *, jobject, jlong ptr) {
    return ptr == 0 ? 0 : keypoints(ptr)->width;
}

JNIEXPORT jint JNICALL Java_rendaTix_MatchKeypoints_imageHeight(JNIEnv *, jobject, jlong ptr) {
    return ptr == 0 ? 0 : keypoints(ptr)->height;
}

JNIEXPORT jlong JNICALL Java_rendaTix_MatchResult_init(JNIEnv *, jobject, jlong refKeypoints) {
    Result *r = new Result();
    r->ref = keypoints(refKeypoints);
    return (jlong) r;
}

JNIEXPORT jfloat JNICALL Java_rendaTix_MatchResult_matchKeypoints(JNIEnv *, jobject, jlong result, jlong query) {
    Keypoints *ref = ((Result *) result)->ref;
    Keypoints *q = keypoints(query);
    if (ref->descriptors.rows < 2 || q->descriptors.rows < 2) {
        return -1;
    }

    std::vector<std::vector<cv::DMatch>> knn;
    cv::BFMatcher(cv::NORM_HAMMING).knnMatch(q->descriptors, ref->descriptors, knn, 2);

    std::vector<float> distances;
    for (const std::vector<cv::DMatch> &m : knn) {
        if (m.size() == 2 && m[0].distance < RATIO * m[1].distance) {
            cv::Point2f d = q->keypoints[m[0].queryIdx].pt - ref->keypoints[m[0].trainIdx].pt;
            distances.push_back(std::max(1.0f, std::sqrt(d.x * d.x + d.y * d.y)));
        }
    }
    if (distances.size() < MIN_PAIRS) {
        return -1;
    }
    std::nth_element(distances.begin(), distances.begin() + distances.size() / 2, distances.end());
    return distances[distances.size() / 2];
}

JNIEXPORT void JNICALL Java_rendaTix_MatchResult_dispose(JNIEnv *, jobject, jlong ptr) {
    delete (Result *) ptr;
}

}
