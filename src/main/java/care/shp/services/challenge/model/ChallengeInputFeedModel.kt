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
		isMultiPart = true
		parameter.put("rwrdTyp", rewardType)
		// The stream is opened here, so the file must already be readable when the model is
		// created.
		parameter.put("filedata", FileUtil.getInputStreamFromUri(context, uri))
		setRq(RQ())
	}
}
