/*
 * Resolves localized prompt text, preferring the output language of the chat bound to the current
 * request id over the default language from Lang.get().
 */
package kd.laver.dfa.common.request;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.lang.Lang;
import kd.laver.dfa.common.chat.entity.ChatContext;
import kd.laver.dfa.common.chat.entity.Language;

public class ResManagerCustom {

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        Lang lang = getLang();
        // A null systemType returns description untouched and a null description returns an empty
        // string; the prompt cache is consulted only otherwise.
        return systemType == null ? description : (description == null ? "" : PromptWordCacheNew.getPromptWord(description, resourceID, lang, systemType, args));
    }

    private static Lang getLang(){
        ChatContext chatContext = ChatContext.get(RequestContext.get().getRequestId());
        if(chatContext != null){
            Language outputLang = chatContext.getOutputLang();
            if(outputLang != null){
                String languageNumber = outputLang.getLanguageNumber();
                return Lang.from(languageNumber);
            }
        }
        return Lang.get();
    }
}
