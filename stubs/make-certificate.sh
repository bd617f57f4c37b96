# Stand-in for the parcel service's server, which cannot be had: its self-signed certificate for the names in stubs/hosts
# 用法: sh stubs/make-certificate.sh KEYSTORE TRUSTSTORE (PKCS12, 密码 changeit)；已存在时不重复生成
set -e
ks=$1
ts=$2
hosts=$(dirname "$0")/hosts
crt=${ks%.*}.crt
if [ ! -f "$ks" ]; then
	mkdir -p "$(dirname "$ks")"
	rm -f "$ts"
	san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
	keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=app.parcel-service.example" -ext "SAN=$san,ip:127.0.0.1" \
		-storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit
fi
if [ ! -f "$ts" ]; then
	keytool -exportcert -rfc -alias stub -keystore "$ks" -storepass changeit -file "$crt"
	keytool -importcert -noprompt -alias stub -file "$crt" \
		-storetype PKCS12 -keystore "$ts" -storepass changeit
fi
