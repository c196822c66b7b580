/*
 * Builds a multipart POST that uploads one image to the challenge certification endpoint, with an
 * optional reward type sent beside it as a form parameter.
 */
package care.shp.services.challenge.model

import android.content.Context

import care.shp.library.network.BaseModel
import care.shp.library.util.FileUtil

class ChallengeInputFeedModel(context: Context, uri: String, rewardType: String?) : BaseModel<ChallengeInputFeedModel.RQ, ChallengeInputFeedModel.RS>() {

	class RQ : REQUEST() {
		// none
	}

	class RS : RESPONSE() {
		// none
	}

	init {
		serviceAPI = "/api/chlg/cert/image"
		httpMethod = "POST"
		multiPart = true
		rewardType?.let { parameter.put("rwrdTyp", it) }
		// The image is read as a stream from the given URI; if no stream comes back, no file part
		// is added.
		FileUtil.getInputStreamFromUri(context, uri)?.let { parameter.put("filedata", it) }
		rq = RQ()
	}
}
