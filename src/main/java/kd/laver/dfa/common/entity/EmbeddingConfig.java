/*
 * Holds the address and access token of an embedding service, as bound from JSON by Jackson.
 */
package kd.laver.dfa.common.entity;

import com.fasterxml.jackson.annotation.JsonAlias;

/**
 * Embedding 配置
 **/
public class EmbeddingConfig {

    /**
     * JsonAlias lets Jackson also accept the snake_case key embedding_address on input. The
     * camelCase property name still works, and serialization still writes embeddingAddress.
     */
    @JsonAlias({"embedding_address"})
    private String embeddingAddress;
    @JsonAlias({"embedding_token"})
    private String embeddingToken;

    public String getEmbeddingAddress() {
        return embeddingAddress;
    }

    public void setEmbeddingAddress(String embeddingAddress) {
        this.embeddingAddress = embeddingAddress;
    }

    public String getEmbeddingToken() {
        return embeddingToken;
    }

    public void setEmbeddingToken(String embeddingToken) {
        this.embeddingToken = embeddingToken;
    }
}
